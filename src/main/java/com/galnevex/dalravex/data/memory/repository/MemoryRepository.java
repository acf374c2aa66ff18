package com.galnevex.dalravex.data.memory.repository;

import kotlin.coroutines.Continuation;

/**
 * Suspending memory operations for one character. Each returns either its result or the coroutine
 * suspension marker.
 */
public interface MemoryRepository {
   Object getMemoryList(String characterId, int page, int pageSize, Continuation continuation);

   Object getMemoryDetail(String characterId, Continuation continuation);

   Object createMemory(String characterId, String content, Continuation continuation);

   /**
    * A null content or enabled is what the default overload below passes when the caller omits it.
    */
   Object updateMemory(String characterId, long memoryId, String content, Boolean enabled, Continuation continuation);

   Object deleteMemory(String characterId, long memoryId, Continuation continuation);

   Object pinMemory(String characterId, long memoryId, Continuation continuation);

   Object getMemorySummary(String characterId, Continuation continuation);

   Object getMemoryStatus(String characterId, Continuation continuation);

   abstract class DefaultImpls {
      // Applies the default page (1) and page size (20) for the bits set in the mask.
      public static Object getMemoryList$default(MemoryRepository repository, String characterId, int page, int pageSize, Continuation continuation, int mask, Object handler) {
         // A non-null handler marks a super call, which default arguments cannot serve, so it
         // throws.
         if (handler != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getMemoryList");
         } else {
            if ((mask & 2) != 0) {
               page = 1;
            }

            if ((mask & 4) != 0) {
               pageSize = 20;
            }

            return repository.getMemoryList(characterId, page, pageSize, continuation);
         }
      }

      /**
       * Bit 4 of the mask covers content and bit 8 covers enabled, and each omitted value becomes
       * null. Example: mask 12 sends both as null.
       */
      public static Object updateMemory$default(MemoryRepository repository, String characterId, long memoryId, String content, Boolean enabled, Continuation continuation, int mask, Object handler) {
         if (handler != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: updateMemory");
         } else {
            if ((mask & 4) != 0) {
               content = null;
            }

            if ((mask & 8) != 0) {
               enabled = null;
            }

            return repository.updateMemory(characterId, memoryId, content, enabled, continuation);
         }
      }
   }
}
