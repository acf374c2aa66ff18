package app.dalravex.mine;

import com.galnevex.dalravex.data.mine.source.AbandonCharacterRequest;
import com.galnevex.dalravex.data.mine.source.TogglePinRequest;

import kotlin.coroutines.Continuation;

/**
 * Suspend-style methods: each returns its result directly or a suspension marker, and resumes
 * through the Continuation.
 */
public interface MineApi {
    Object fetchPage(long version, int page, int rows, Continuation continuation);

    Object fetchConfig(Continuation continuation);

    Object fetchCharacters(int page, int rows, Continuation continuation);

    Object togglePin(TogglePinRequest request, Continuation continuation);

    Object abandonCharacter(AbandonCharacterRequest payload, Continuation continuation);
}
