package com.galnevex.dalravex.data.message.repository;

import A6.a_2;
import A6.l_2;
import A6.p_2;

import com.galnevex.dalravex.pubsub.PubSubManager;

import d3.g_2;

import java.util.List;

import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/**
 * Message and session access. Suspending methods take a Continuation and return either the result
 * or the suspension marker.
 */
public interface MessageRepository {
   /**
    * A null startMsgId or endMsgId is what the default overload passes when the caller omits it.
    */
   Object getPagingMsg(String sessionId, Long startMsgId, Long endMsgId, int pageSize, Continuation continuation);

   Object loadHistoryMsg(String sessionId, Long startMsgId, Long endMsgId, Continuation continuation);

   Object leaveSession(String sessionId, Continuation continuation);

   Object muteSession(String sessionId, long msgId, boolean muted, Continuation continuation);

   Object sendTextMsg(String sessionId, String content, a_2 onStart, a_2 onSuccess, a_2 onFailure, l_2 onMessage, Continuation continuation);

   Object sendImageMsg(String sessionId, String content, a_2 onStart, a_2 onSuccess, a_2 onFailure, l_2 onMessage, Continuation continuation);

   Object sendAudioMsg2(String sessionId, long msgId, String content, a_2 onStart, a_2 onSuccess, a_2 onFailure, l_2 onMessage, Continuation continuation);

   Object sendImageMsg2(String sessionId, long msgId, String content, a_2 onStart, a_2 onSuccess, a_2 onFailure, l_2 onMessage, Continuation continuation);

   Object sendMessageWithCallback(String sessionId, long msgId, String content, a_2 onStart, p_2 onResult, Continuation continuation);

   Object getRemotePagingMsg(String sessionId, int pageSize, a_2 onStart, a_2 onFinish, l_2 onResult, Continuation continuation);

   Object getMessagesByRange(String sessionId, long startMsgId, long endMsgId, int count, Continuation continuation);

   Object syncMessages(String sessionId, long startMsgId, long endMsgId, long timestamp, a_2 onSuccess, a_2 onFailure, Continuation continuation);

   /**
    * Unlike getMessagesByRange, this takes the session id last, so check the argument order when
    * calling.
    */
   Object queryMessages(long startMsgId, long endMsgId, int count, String sessionId, Continuation continuation);

   Object getLatestMsg(String sessionId, Continuation continuation);

   Object markSessionAsRead(String sessionId, Continuation continuation);

   Object clearSessionMessages(String sessionId, Continuation continuation);

   Object getSessionInfo(String sessionId, Continuation continuation);

   Object getSessionList(Continuation continuation);

   Object recallMessage(String sessionId, long msgId, boolean deleteLocal, Continuation continuation);

   Object deleteMessages(List<Long> msgIds, Continuation continuation);

   Object updateMessageFlag(long msgId, boolean value, Continuation continuation);

   /**
    * clearSession, clearAllMessages and release are plain calls, not suspending ones.
    */
   void clearSession(String sessionId);

   void clearAllMessages();

   void release();

   Flow getPagingMessages(String sessionId);

   void subscribe(PubSubManager.Listener listener);

   void registerMessageObserver(j5.b_2 observer);

   void unregisterMessageObserver(j5.b_2 observer);

   void registerSessionObserver(j5.a_2 observer);

   void unregisterSessionObserver(j5.a_2 observer);

   void registerCallback(g_2 callback);

   void unregisterCallback(g_2 callback);

   Object getMessageById(long msgId, int type, Continuation continuation);

   Object enterSession(String sessionId, MessageSessionState state, Continuation continuation);

   abstract class MessageRepositoryDefaults {
      /**
       * Bit 2 of the mask is state. When it is set, state becomes null before the call is
       * delegated.
       */
      public static Object enterSession$default(MessageRepository repository, String sessionId, MessageSessionState state, Continuation continuation, int mask, Object handler) {
         if (handler != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: enterSession");
         } else {
            if ((mask & 2) != 0) {
               state = null;
            }

            return repository.enterSession(sessionId, state, continuation);
         }
      }

      /**
       * Bits 2, 4 and 8 default startMsgId, endMsgId and pageSize. Example: mask 14 calls
       * getPagingMsg(sessionId, null, null, 20, continuation) whatever else was passed.
       */
      public static Object getPagingMsg$default(MessageRepository repository, String sessionId, Long startMsgId, Long endMsgId, int pageSize, Continuation continuation, int mask, Object handler) {
         if (handler != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getPagingMsg");
         } else {
            if ((mask & 2) != 0) {
               startMsgId = null;
            }

            if ((mask & 4) != 0) {
               endMsgId = null;
            }

            if ((mask & 8) != 0) {
               pageSize = 20;
            }

            return repository.getPagingMsg(sessionId, startMsgId, endMsgId, pageSize, continuation);
         }
      }

      /**
       * Only pageSize can be defaulted here, and bit 2 sets it to 20. The callbacks must always be
       * passed.
       */
      public static Object getRemotePagingMsg$default(MessageRepository repository, String sessionId, int pageSize, a_2 onStart, a_2 onFinish, l_2 onResult, Continuation continuation, int mask, Object handler) {
         if (handler != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getRemotePagingMsg");
         } else {
            if ((mask & 2) != 0) {
               pageSize = 20;
            }

            return repository.getRemotePagingMsg(sessionId, pageSize, onStart, onFinish, onResult, continuation);
         }
      }
   }

   /**
    * Holds one session's loaded messages and is passed to enterSession. The default overload
    * passes it as null.
    */
   public interface MessageSessionState {
      String getSessionId();

      List getMessageList();

      void addMessages(List messages);

      void clearMessages();
   }
}
