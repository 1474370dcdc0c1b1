/* Stand-in for LiveKit's RoomListener: the room's events, as GSLiveKit implements them. */
package io.livekit.android.room;

import io.livekit.android.room.participant.ConnectionQuality;
import io.livekit.android.room.participant.LocalParticipant;
import io.livekit.android.room.participant.Participant;
import io.livekit.android.room.participant.RemoteParticipant;
import io.livekit.android.room.track.LocalTrackPublication;
import io.livekit.android.room.track.Track;
import io.livekit.android.room.track.TrackPublication;

import java.util.List;

/**
 * Of these events, the stub Room raises just onDisconnect, once on its first disconnect and with a
 * null error; a failed connect resumes the continuation with the failure instead.
 */
public interface RoomListener {
    void onDisconnect(Room room, Exception error);

    void onFailedToConnect(Room room, Throwable error);

    void onTrackSubscribed(Track track, TrackPublication publication, RemoteParticipant participant, Room room);

    void onTrackUnsubscribed(Track track, TrackPublication publication, RemoteParticipant participant, Room room);

    void onTrackPublished(TrackPublication publication, RemoteParticipant participant, Room room);

    void onTrackPublished(LocalTrackPublication publication, LocalParticipant participant, Room room);

    void onTrackSubscriptionFailed(String sid, Exception exception, RemoteParticipant participant, Room room);

    void onTrackUnpublished(TrackPublication publication, RemoteParticipant participant, Room room);

    void onTrackUnpublished(LocalTrackPublication publication, LocalParticipant participant, Room room);

    void onTrackMuted(TrackPublication publication, Participant participant, Room room);

    void onTrackUnmuted(TrackPublication publication, Participant participant, Room room);

    void onActiveSpeakersChanged(List<? extends Participant> speakers, Room room);

    void onConnectionQualityChanged(Participant participant, ConnectionQuality quality);

    void onDataReceived(byte[] data, RemoteParticipant participant, Room room);

    void onMetadataChanged(Participant participant, String prevMetadata, Room room);

    void onParticipantConnected(Room room, RemoteParticipant participant);

    void onParticipantDisconnected(Room room, RemoteParticipant participant);

    void onReconnected(Room room);

    void onReconnecting(Room room);
}
