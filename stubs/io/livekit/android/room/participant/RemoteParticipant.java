/* Stand-in for LiveKit's RemoteParticipant: another participant of the room (the stand-in room has none). */
package io.livekit.android.room.participant;

public class RemoteParticipant extends Participant {
    public RemoteParticipant(String identity) {
        super(identity);
    }
}
