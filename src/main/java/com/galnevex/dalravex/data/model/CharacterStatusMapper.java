/*
 * Static entry point that turns an int into a CharacterStatus by delegating to the companion's
 * fromValue.
 */
package com.galnevex.dalravex.data.model;

public abstract class CharacterStatusMapper {
   public static final CharacterStatus fromValue(int value){
      return CharacterStatus.Companion.fromValue(value);
   }

}
