package com.galnevex.dalravex.data.mine.repository;

import com.galnevex.dalravex.data.mine.source.AbandonCharacterRequest;
import com.galnevex.dalravex.data.mine.source.TogglePinRequest;

import kotlinx.coroutines.flow.Flow;

public interface MineRepository {
   Flow observeMineInfo();

   Flow observeMineSettings();

   /**
    * Pages by limit and offset, whereas getCharacterPage pages by page number and size.
    */
   Flow getCharacterList(int limit, int offset);

   Flow getCharacterPage(long characterId, int page, int pageSize);

   Flow abandonCharacter(AbandonCharacterRequest request);

   Flow togglePin(TogglePinRequest request);
}
