package com.galnevex.dalravex.data.source;

import androidx.paging.PagingSource;

public interface PagingDataSource {
   /**
    * Returns an androidx PagingSource for the given page number.
    */
   PagingSource getPagingSource(int page);
}
