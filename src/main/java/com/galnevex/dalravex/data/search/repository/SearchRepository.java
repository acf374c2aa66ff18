package com.galnevex.dalravex.data.search.repository;

import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

public interface SearchRepository {
   Flow observeSearchHistory();

   /**
    * Clearing suspends, while the history itself is observed as a Flow.
    */
   Object clearSearchHistory(Continuation continuation);

   Flow searchCharacters(String query);
}
