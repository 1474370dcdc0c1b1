/*
 * Stand-in for LiveKit's Room: a connected room with its local participant and no remote participants (no video
 * server here). disconnect tells the listener onDisconnect once.
 */
package io.livekit.android.room;

import android.util.Log;

import io.livekit.android.room.participant.LocalParticipant;
import io.livekit.android.room.participant.RemoteParticipant;

import java.util.Collections;
import java.util.Map;

public class Room {
    /** A room's connection state. */
    public enum State {
        CONNECTED, DISCONNECTED
    }

    private final LocalParticipant localParticipant;
    private RoomListener listener;
    private State state = State.CONNECTED;

    public Room(String identity, RoomListener listener) {
        this.localParticipant = new LocalParticipant(identity);
        this.listener = listener;
    }

    public LocalParticipant getLocalParticipant() {
        return localParticipant;
    }

    /** Remote participants by sid: none here. */
    public Map<String, RemoteParticipant> getRemoteParticipants() {
        return Collections.emptyMap();
    }

    public State getState() {
        return state;
    }

    /** Replaces the listener; null for none. */
    public void setListener(RoomListener listener) {
        this.listener = listener;
    }

    public void disconnect() {
        Log.i("Room", "disconnect");
        if (state == State.DISCONNECTED) {
            return;
        }
        state = State.DISCONNECTED;
        if (listener != null) {
            listener.onDisconnect(this, null);
        }
    }
}
