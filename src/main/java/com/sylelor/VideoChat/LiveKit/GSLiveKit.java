/*
 * Wraps one LiveKit room session for the native video chat layer. It connects on construction,
 * fetching a url and token first when no token was given, and reports connection status and media
 * events to native code as JSON notifications. The object is itself the room listener, so
 * subscribe, mute and disconnect events come back into it, and failures lead to a bounded number
 * of fresh connects. Per-peer audio choices in _audioEnabledMap and the own-camera choice in
 * _videoEnabled are kept apart from the live track state, so backgrounding can switch everything
 * off and later restore it. Room events that do work, and both connect paths, return early once
 * destroy has set _isDestroy.
 */
package com.sylelor.VideoChat.LiveKit;

import android.content.Context;

import com.sylelor.GSGameInstance;
import com.sylelor.VideoChat.GSVideoChat;
import com.github.ajalt.timberkt.Timber;

import io.livekit.android.ConnectOptions;
import io.livekit.android.LiveKit;
import io.livekit.android.LiveKitOverrides;
import io.livekit.android.RoomOptions;
import io.livekit.android.room.Room;
import io.livekit.android.room.RoomListener;
import io.livekit.android.room.participant.ConnectionQuality;
import io.livekit.android.room.participant.LocalParticipant;
import io.livekit.android.room.participant.Participant;
import io.livekit.android.room.participant.RemoteParticipant;
import io.livekit.android.room.track.CameraPosition;
import io.livekit.android.room.track.LocalTrackPublication;
import io.livekit.android.room.track.LocalVideoTrack;
import io.livekit.android.room.track.LocalVideoTrackOptions;
import io.livekit.android.room.track.RemoteTrackPublication;
import io.livekit.android.room.track.Track;
import io.livekit.android.room.track.TrackPublication;
import io.livekit.android.room.track.VideoCaptureParameter;
import io.livekit.android.room.track.VideoTrack;
import io.livekit.android.util.LoggingLevel;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GSLiveKit implements RoomListener {
    private String _url;
    private String _roomID;
    private String _peerID;
    /**
     * Empty means a token must be fetched before connecting. Once fetched it is stored here, so
     * later reconnects reuse it and skip the request.
     */
    private String _token;
    private boolean _disableVideo;
    private boolean _disableAudio;
    
    private Room _room = null;
    private boolean _isDestroy = false;
    private boolean _isBackground = false;

    /**
     * Retries left after a failure: each retry takes one, and a successful connect puts it back to
     * 3. Trace: the first attempt fails and leaves 2, the next leaves 1, the next leaves 0, and a
     * fourth failure stops, so there are four attempts in all.
     */
    private int _reconnectTimes = 3;

    private int _videoStatusChangeMAX = 2;
    /**
     * Counts own-video mute or unmute events that disagree with _videoEnabled. Reaching
     * _videoStatusChangeMAX forces a disconnect. It is reset whenever the own camera state is set
     * anew.
     */
    private int _videoStatusChangeCount = 0;
    /**
     * Own camera state as chosen by setVideo or roomStart. Backgrounding turns the camera off
     * without changing it, so the return path can restore it.
     */
    private boolean _videoEnabled = true;

    /**
     * Last audio choice per peer identity from setAudio. It is read when returning from background
     * and when a new audio track is subscribed, and cleared on reconnect and destroy.
     */
    private Map<String, Boolean> _audioEnabledMap;

    /**
     * Used as both capture width and height, so the front camera is asked for 400 by 400 at
     * CAPTURE_FPS frames per second.
     */
    private final int CAPTURE_WIDTH = 400;
    private final int CAPTURE_FPS = 20;

    public GSLiveKit(
        String url,
        String roomID,
        String peerID,
        String token,
        boolean disableVideo,
        boolean disableAudio
    ) {
        _url = url;
        _roomID = roomID;
        _peerID = peerID;
        _token = token;
        _disableVideo = disableVideo;
        _disableAudio = disableAudio;
        _audioEnabledMap = new HashMap<>();

        if (GSVideoChat.s_showDebugLog) {
            Timber.plant(Timber.DebugTree());

            LiveKit.setLoggingLevel(LoggingLevel.VERBOSE);
            LiveKit.setEnableWebRTCLogging(true);
        }
        
        // Connecting runs asynchronously and the constructor returns before any room exists, so
        // setAudio and setVideo do nothing until roomStart sets _room.
        startConnect();
    }

    private void startReconnect() {
        if (_reconnectTimes <= 0) return;
        _reconnectTimes--;

        // Audio choices are dropped so the new session starts with every peer audible: the
        // return-from-background path and onTrackSubscribed both treat a missing entry as enabled.
        _audioEnabledMap.clear();
        
        startConnect();
    }

    private void startConnect() {
        Context context = GSGameInstance.getSharedInstance().getContext();
        // Only a result that is a Room leads on to roomStart; any other result is ignored here.
        Continuation<Room> continuation = new Continuation<Room>() {
            @Override
            public CoroutineContext getContext() {
                return EmptyCoroutineContext.INSTANCE;
            }
            @Override
            public void resumeWith(Object resultOrException) {
                if (resultOrException instanceof Room) {
                    roomStart((Room)resultOrException);
                }
            }
        };
        // With no token, the room and peer IDs are POSTed as JSON text. The reply supplies both
        // url and token and replaces _url, so a url passed in is not used in this branch.
        if (_token.isEmpty()) {
            OkHttpClient client = new OkHttpClient().newBuilder()
                .build();
            String format = "{\"roomName\":\"%s\",\"userName\":\"%s\"}";
            String bodyString = String.format(format, _roomID, _peerID);
            RequestBody body = RequestBody.create(null, bodyString);
            Request request = new Request.Builder()
                .url("https://livekit.io/api/playground/tokens")
                .header("content-type", "text/plain;charset=UTF-8")
                .post(body)
                .build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // A failed token request is reported and retried like a failed connection.
                    if (_isDestroy) return;
                    GSVideoChat.nativeOnConnectStatusChanged(2);
                    startReconnect();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Skips connecting if destroyed while the token request was pending; the
                    // response is still closed.
                    if (_isDestroy) {
                        response.close();
                        return;
                    }
                    String responseData = response.body().string();
                    try {
                        JSONObject json = new JSONObject(responseData);
                        _url = json.getString("url");
                        _token = json.getString("token");

                        VideoCaptureParameter parameter = new VideoCaptureParameter(CAPTURE_WIDTH, CAPTURE_WIDTH, CAPTURE_FPS);
                        LocalVideoTrackOptions localVideoTrackOptions = new LocalVideoTrackOptions(false, null, CameraPosition.FRONT, parameter);
                        RoomOptions roomOptions = new RoomOptions(
                            false,
                            false,
                            null,
                            localVideoTrackOptions,
                            null,
                            null
                        );

                        // The listener is this object, so room events come back into the overrides
                        // below, while the continuation hands the connected room to roomStart.
                        LiveKit.Companion.connect(
                            context,
                            _url,
                            _token,
                            new ConnectOptions(),
                            roomOptions,
                            GSLiveKit.this,
                            new LiveKitOverrides(),
                            continuation
                        );
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // An error status or a body without url and token fails like the request.
                        onFailure(call, new IOException(e));
                    }
                }
            });
        } else {
            // Same capture and room options as the token branch, so both paths connect with the
            // same settings.
            VideoCaptureParameter parameter = new VideoCaptureParameter(CAPTURE_WIDTH, CAPTURE_WIDTH, CAPTURE_FPS);
            LocalVideoTrackOptions localVideoTrackOptions = new LocalVideoTrackOptions(false, null, CameraPosition.FRONT, parameter);
            RoomOptions roomOptions = new RoomOptions(
                false,
                false,
                null,
                localVideoTrackOptions,
                null,
                null
            );
            LiveKit.Companion.connect(
                context,
                _url,
                _token,
                new ConnectOptions(),
                roomOptions,
                GSLiveKit.this,
                new LiveKitOverrides(),
                continuation
            );
        }
    }

    public void destroy() {
        // The flag is set first so that pending token replies, connect results and room events see
        // it and stop. The listener is cleared before disconnecting, so this room's events no
        // longer reach this object.
        _isDestroy = true;
        if (_room != null) {
            _room.setListener(null);
            _room.disconnect();
            _room = null;
        }
        // Status 3 is reported even when no room was ever connected.
        GSVideoChat.nativeOnConnectStatusChanged(3);

        _audioEnabledMap.clear();
    }
    /**
     * isEnabled is passed straight to setEnabled, so true enables audio. The map is written before
     * acting, so background resume can restore it. Unknown peers only update the map. Nothing is
     * recorded while there is no room.
     */
    public void setAudio(boolean isEnabled, String peerId) {
        if (_room == null) return;
        GSVideoChat.Log("setAudio peerID: "+peerId+", isEnabled: "+isEnabled);
        _audioEnabledMap.put(peerId, isEnabled);
        // Own audio is toggled on the local WebRTC track, which leaves the publication in place.
        // Other peers are toggled by enabling or disabling this side's subscription to their
        // microphone.
        if (peerId.equals(_peerID)) {
            LocalParticipant localParticipant = _room.getLocalParticipant();
            LocalTrackPublication publication = localParticipant.getTrackPublication(Track.Source.MICROPHONE);
            Track track;
            if (publication != null && (track = publication.getTrack()) != null) {
                track.getRtcTrack().setEnabled(isEnabled);
            }
        } else {
            for (Map.Entry<String, RemoteParticipant> entry : _room.getRemoteParticipants().entrySet()) {
                RemoteParticipant remoteParticipant = entry.getValue();
                String identity = remoteParticipant.getIdentity();
                if (identity != null && identity.equals(peerId)) {
                    TrackPublication publication = remoteParticipant.getTrackPublication(Track.Source.MICROPHONE);
                    if (publication instanceof RemoteTrackPublication) {
                        RemoteTrackPublication remoteTrackPublication = (RemoteTrackPublication) publication;
                        remoteTrackPublication.setEnabled(isEnabled);
                    }
                }
            }
        }
    }
    /**
     * For the own peer, the camera is toggled and the choice kept in _videoEnabled. The mismatch
     * count restarts because the mute or unmute events this change causes are expected. Other
     * peers are changed through this side's subscription to their camera, and nothing is stored
     * for them.
     */
    public void setVideo(boolean isEnabled, String peerId) {
        if (_room == null) return;
        GSVideoChat.Log("setVideo peerID: "+peerId+", isEnabled: "+isEnabled);

        if (peerId.equals(_peerID)) {
            _videoEnabled = isEnabled;
            _videoStatusChangeCount = 0;

            LocalParticipant localParticipant = _room.getLocalParticipant();
            localParticipant.setCameraEnabled(isEnabled, new Continuation<Unit>() {
                @Override
                public CoroutineContext getContext() {
                    return EmptyCoroutineContext.INSTANCE;
                }

                @Override
                public void resumeWith(Object o) {

                }
            });
        } else {
            for (Map.Entry<String, RemoteParticipant> entry : _room.getRemoteParticipants().entrySet()) {
                RemoteParticipant remoteParticipant = entry.getValue();
                String identity = remoteParticipant.getIdentity();
                if (identity != null && identity.equals(peerId)) {
                    TrackPublication publication = remoteParticipant.getTrackPublication(Track.Source.CAMERA);
                    if (publication instanceof RemoteTrackPublication) {
                        RemoteTrackPublication remoteTrackPublication = (RemoteTrackPublication) publication;
                        remoteTrackPublication.setEnabled(isEnabled);
                    }
                }
            }
        }
    }
    public void setIsBackground(boolean isBackground) {
        if (_room == null || _isDestroy) {
            return;
        }
        // Acts only on a change of state, so repeated calls with the same value do nothing.
        if (_isBackground != isBackground) {
            _isBackground = isBackground;
            LocalParticipant localParticipant = _room.getLocalParticipant();

            if (isBackground) {
                // 上鎖 關閉所有音訊廣播
                LocalTrackPublication publication = localParticipant.getTrackPublication(Track.Source.MICROPHONE);
                Track track;
                if (publication != null && (track = publication.getTrack()) != null) {
                    track.getRtcTrack().setEnabled(false);
                }

                for (Map.Entry<String, RemoteParticipant> entry : _room.getRemoteParticipants().entrySet()) {
                    RemoteParticipant remoteParticipant = entry.getValue();
                    TrackPublication remotePublication = remoteParticipant.getTrackPublication(Track.Source.MICROPHONE);
                    if (remotePublication instanceof RemoteTrackPublication) {
                        RemoteTrackPublication remoteTrackPublication = (RemoteTrackPublication) remotePublication;
                        remoteTrackPublication.setEnabled(false);
                    }
                }
                
                // The camera goes off without touching _videoEnabled or _audioEnabledMap, which is
                // what lets the return path restore the earlier state.
                localParticipant.setCameraEnabled(false, new Continuation<Unit>() {
                    @Override
                    public CoroutineContext getContext() {
                        return EmptyCoroutineContext.INSTANCE;
                    }

                    @Override
                    public void resumeWith(Object o) {

                    }
                });
            } else {
                // 解鎖 恢復上鎖時狀態 根據音訊列表狀態做調整
                LocalTrackPublication publication = localParticipant.getTrackPublication(Track.Source.MICROPHONE);
                Track track;
                if (publication != null && (track = publication.getTrack()) != null) {
                    // A peer with no recorded choice is enabled. Example: setAudio(false, peer B)
                    // before backgrounding leaves B muted on return, while a peer never set
                    // becomes audible.
                    track.getRtcTrack().setEnabled(_audioEnabledMap.containsKey(_peerID)?_audioEnabledMap.get(_peerID): true);
                }
                for (Map.Entry<String, RemoteParticipant> entry : _room.getRemoteParticipants().entrySet()) {
                    RemoteParticipant remoteParticipant = entry.getValue();
                    String identity = remoteParticipant.getIdentity();
                    TrackPublication remotePublication = remoteParticipant.getTrackPublication(Track.Source.MICROPHONE);
                    if (remotePublication instanceof RemoteTrackPublication) {
                        RemoteTrackPublication remoteTrackPublication = (RemoteTrackPublication) remotePublication;
                        remoteTrackPublication.setEnabled(_audioEnabledMap.containsKey(identity)?_audioEnabledMap.get(identity): true);
                    }
                }

                // The count restarts because turning the camera back on is expected to produce own
                // unmute events.
                _videoStatusChangeCount = 0;
                localParticipant.setCameraEnabled(_videoEnabled, new Continuation<Unit>() {
                    @Override
                    public CoroutineContext getContext() {
                        return EmptyCoroutineContext.INSTANCE;
                    }

                    @Override
                    public void resumeWith(Object o) {

                    }
                });
            }
        }
    }

    /**
     * Returns true unless a matching participant reports that media enabled, so an unknown peer
     * counts as paused. With several matches, the last one wins.
     */
    public boolean getIsPaused(String peerID, boolean isVideo) {
        boolean result = true;
        if (_peerID.equals(peerID)) {
            if (isVideo) {
                result = !_room.getLocalParticipant().isCameraEnabled();
            } else {
                result = !_room.getLocalParticipant().isMicrophoneEnabled();
            }
        } else {
            if (isVideo) {
                for (Map.Entry<String, RemoteParticipant> entry : _room.getRemoteParticipants().entrySet()) {
                    if (peerID.equals(entry.getValue().getIdentity())) {
                        result = !entry.getValue().isCameraEnabled();
                    }
                }
            } else {
                for (Map.Entry<String, RemoteParticipant> entry : _room.getRemoteParticipants().entrySet()) {
                    if (peerID.equals(entry.getValue().getIdentity())) {
                        result = !entry.getValue().isMicrophoneEnabled();
                    }
                }
            }
        }
        return result;
    }

    /**
     * The first item describes the room: account "LiveKit", video holding the room state or the
     * string "null", and audio empty. The local participant and each remote one follow, with 1 or
     * 0 for camera and microphone. Example: connected with two remote peers gives four items; with
     * no room, only the first item.
     */
    public String getNowStatusJSON() {
        if (_isDestroy) {
            return "[]";
        }
        JSONArray jsonArray = new JSONArray();
        
        try {
            JSONObject item = new JSONObject();
            item.put("account", "LiveKit");
            Object videoStatus = _room==null?"null":_room.getState();
            item.put("video", videoStatus);
            item.put("audio", "");
            jsonArray.put(item);

            if (_room == null) {
                return jsonArray.toString();
            }

            LocalParticipant localParticipant = _room.getLocalParticipant();
            
            JSONObject localItem = new JSONObject();
            localItem.put("account", localParticipant.getIdentity());
            localItem.put("video", localParticipant.isCameraEnabled()?1:0);
            localItem.put("audio", localParticipant.isMicrophoneEnabled()?1:0);
            jsonArray.put(localItem);

            for (Map.Entry<String, RemoteParticipant> entry : _room.getRemoteParticipants().entrySet()) {
                RemoteParticipant remoteParticipant = entry.getValue();
                JSONObject remoteItem = new JSONObject();
                remoteItem.put("account", remoteParticipant.getIdentity());
                remoteItem.put("video", remoteParticipant.isCameraEnabled()?1:0);
                remoteItem.put("audio", remoteParticipant.isMicrophoneEnabled()?1:0);
                jsonArray.put(remoteItem);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonArray.toString();
    }

    private void roomStart(Room room) {
        // A room that finishes connecting after destroy is disconnected at once and not kept.
        if (_isDestroy) {
            room.disconnect();
            return;
        }

        GSVideoChat.nativeOnConnectStatusChanged(1);
        // A successful connect restores the full retry budget for later failures.
        _reconnectTimes = 3;
        
        GSVideoChat.prepareAudio();

        // _room must be set before setCameraEnabled and setMicrophoneEnabled, which read it.
        _room = room;
        
        // Each session starts with camera and microphone on, whatever was chosen in the previous
        // session.
        _videoEnabled = true;
        _videoStatusChangeCount = 0;
        setCameraEnabled(true);
        setMicrophoneEnabled(true);
        // A reconnect while in the background silences again what was just turned on.
        if (_isBackground) {
            // The flag is cleared first because setIsBackground acts only when the value changes.
            _isBackground = false;
            setIsBackground(true);
        }
    }

    /**
     * With _disableVideo, the camera is never published and no notification is sent. Once the
     * toggle completes, native code is told whether own video is paused. When a local video track
     * exists, a renderer is attached so own frames reach native rendering.
     */
    private void setCameraEnabled(boolean enabled) {
        LocalParticipant localParticipant = _room.getLocalParticipant();
        if (!_disableVideo) {
            localParticipant.setCameraEnabled(enabled, new Continuation<Unit>() {
                @Override
                public CoroutineContext getContext() {
                    return EmptyCoroutineContext.INSTANCE;
                }

                @Override
                public void resumeWith(Object o) {
                    try {
                        boolean producerPaused = !localParticipant.isCameraEnabled();
                        JSONObject data = new JSONObject();
                        data.put("producerPaused", producerPaused);
                        sendNotification("newConsumer", data, localParticipant.getIdentity(), true);
                        
                        TrackPublication publication = localParticipant.getTrackPublication(Track.Source.CAMERA);
                        Track track;
                        if (publication != null && (track = publication.getTrack()) instanceof LocalVideoTrack) {
                            LocalVideoTrack localVideoTrack = (LocalVideoTrack) track;
                            attachVideo(localVideoTrack, localParticipant);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
    
    /**
     * Works like the camera path without the renderer; with _disableAudio, nothing is published or
     * announced.
     */
    private void setMicrophoneEnabled(boolean enabled) {
        LocalParticipant localParticipant = _room.getLocalParticipant();

        if (!_disableAudio) {
            localParticipant.setMicrophoneEnabled(enabled, new Continuation<Unit>() {
                @Override
                public CoroutineContext getContext() {
                    return EmptyCoroutineContext.INSTANCE;
                }

                @Override
                public void resumeWith(Object o) {
                    try {
                        boolean producerPaused = !localParticipant.isMicrophoneEnabled();
                        JSONObject data = new JSONObject();
                        data.put("producerPaused", producerPaused);
                        sendNotification("newConsumer", data, localParticipant.getIdentity(), false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
    
    /**
     * isSelf tells native rendering whether the frames are from the own camera, found by comparing
     * identity with _peerID. Each call adds a new renderer.
     */
    private void attachVideo(VideoTrack track, Participant participant) {
        String identity = participant.getIdentity();
        boolean isSelf = identity.equals(_peerID);
        track.addRenderer(new GSLiveKitVideoRenderer(identity, isSelf));
    }
    /**
     * Adds peerId and isVideo into the caller's own data object, then wraps it with the method
     * name. Example: newConsumer for peer p with video gives
     * {"data":{"producerPaused":false,"peerId":"p","isVideo":true},"method":"newConsumer"}.
     */
    private void sendNotification(String method, JSONObject data, String peerId, boolean isVideo) {
        JSONObject notificationData = new JSONObject();

        try {
            data.put("peerId", peerId);
            data.put("isVideo", isVideo);
            notificationData.put("data", data);
            notificationData.put("method", method);
            GSVideoChat.nativeOnNotification(notificationData.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDisconnect(Room room, Exception error) {
        if (_isDestroy) {
            return;
        }
        GSVideoChat.Log("onDisconnect");
        // Each unplanned drop detaches the listener, forgets the room and reports status 2 before
        // trying again. setAudio and setVideo then do nothing until the next roomStart.
        room.setListener(null);
        _room = null;
        GSVideoChat.nativeOnConnectStatusChanged(2);
        startReconnect();
    }

    @Override
    public void onFailedToConnect(Room room, Throwable error) {
        if (_isDestroy) {
            return;
        }
        GSVideoChat.Log("onFailedToConnect");
        // Handled like a disconnect, and it counts against the same retry budget.
        room.setListener(null);
        _room = null;
        GSVideoChat.nativeOnConnectStatusChanged(2);
        startReconnect();
    }

    @Override
    public void onTrackSubscribed(Track track, TrackPublication publication, RemoteParticipant participant, Room room) {
        if (_isDestroy) {
            return;
        }
        String identity = participant.getIdentity();
        boolean isVideo = track.getKind() == Track.Kind.VIDEO;

        GSVideoChat.Log("onTrackSubscribed peerID: "+identity+", "+(isVideo?"video":"audio"));

        if (isVideo) {
            // Each subscribed video track gets its own renderer for that peer.
            attachVideo((VideoTrack) track, participant);
        }

        if (_isBackground) {
            // 在背景時 新訂閱的軌道也先關閉
            if (publication instanceof RemoteTrackPublication) {
                RemoteTrackPublication remotePublication = (RemoteTrackPublication) publication;
                remotePublication.setEnabled(false);
            }
        }

        try {
            boolean producerPaused = false;
            if (isVideo) {
                // A remote video is reported paused when that peer's camera is off.
                producerPaused = !participant.isCameraEnabled();
            } else {
                // A remote audio track is reported paused only when setAudio last chose false for
                // that peer. setAudio then applies that choice again to this new subscription.
                if (_audioEnabledMap.containsKey(identity) && !_audioEnabledMap.get(identity)) {
                    producerPaused = true;
                }
                if (producerPaused) setAudio(!producerPaused, identity);
            }
            JSONObject data = new JSONObject();
            data.put("producerPaused", producerPaused);
            sendNotification("newConsumer", data, identity, isVideo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTrackUnsubscribed(Track track, TrackPublication publication, RemoteParticipant participant, Room room) {
        if (_isDestroy) {
            return;
        }
        String identity = participant.getIdentity();
        boolean isVideo = track.getKind() == Track.Kind.VIDEO;

        GSVideoChat.Log("onTrackUnsubscribed peerID: "+identity+", "+(isVideo?"video":"audio"));
        
        // Sent for audio and video alike, with no data beyond peerId and isVideo.
        sendNotification("consumerClosed", new JSONObject(), identity, isVideo);
    }

    @Override
    public void onTrackPublished(TrackPublication publication, RemoteParticipant participant, Room room) {

    }

    @Override
    public void onTrackPublished(LocalTrackPublication publication, LocalParticipant participant, Room room) {

    }

    @Override
    public void onTrackSubscriptionFailed(String sid, Exception exception, RemoteParticipant remoteParticipant, Room room) {

    }

    @Override
    public void onTrackUnpublished(TrackPublication publication, RemoteParticipant participant, Room room) {

    }

    @Override
    public void onTrackUnpublished(LocalTrackPublication publication, LocalParticipant participant, Room room) {

    }

    @Override
    public void onTrackMuted(TrackPublication publication, Participant participant, Room room) {
        if (_isDestroy) {
            return;
        }
        String identity = participant.getIdentity();
        Track track = publication.getTrack();
        // Without a track the kind is unknown, so nothing is sent.
        if (track == null) {
            GSVideoChat.Log("onTrackMuted peerID: "+identity+" track is null");
            return;
        }
        boolean isVideo = track.getKind() == Track.Kind.VIDEO;

        GSVideoChat.Log("onTrackMuted peerID: "+identity+", "+(isVideo?"video":"audio")+", consumerPaused");

        // Audio mutes are only logged; only video leads to a consumerPaused notification.
        if (!isVideo) return;

        // 自己視訊狀態與收到的廣播不符時計數 次數過多就強制斷線重連
        if (identity.equals(_peerID) && _videoEnabled) {
            _videoStatusChangeCount++;
            GSVideoChat.Log("onTrackMuted 狀態錯誤 自己視訊開啟卻收到關閉廣播 "+_videoStatusChangeCount);
            // With the limit of 2, the first unexpected own mute makes the count 1 and the second
            // makes it 2 and disconnects. A setVideo call between them would reset it to 0.
            if (_videoStatusChangeCount >= _videoStatusChangeMAX) {
                GSVideoChat.Log("onTrackMuted 狀態錯誤次數過多 強制斷線 讓他自動重連");
                _room.disconnect();
            }
        }

        sendNotification("consumerPaused", new JSONObject(), identity, isVideo);
    }

    @Override
    public void onTrackUnmuted(TrackPublication publication, Participant participant, Room room) {
        if (_isDestroy) {
            return;
        }
        String identity = participant.getIdentity();
        Track track = publication.getTrack();
        if (track == null) {
            GSVideoChat.Log("onTrackUnmuted peerID: "+identity+" track is null");
            return;
        }
        
        boolean isVideo = track.getKind() == Track.Kind.VIDEO;
        GSVideoChat.Log("onTrackUnmuted peerID: "+identity+", "+(isVideo?"video":"audio")+", consumerResumed");

        // Mirrors onTrackMuted: here a mismatch is own video being unmuted while _videoEnabled is
        // false.
        if (!isVideo) return;

        // 自己視訊狀態與收到的廣播不符時計數 次數過多就強制斷線重連
        if (identity.equals(_peerID) && !_videoEnabled) {
            _videoStatusChangeCount++;
            GSVideoChat.Log("onTrackUnmuted 狀態錯誤 自己視訊關閉卻收到開啟廣播 "+_videoStatusChangeCount);
            if (_videoStatusChangeCount >= _videoStatusChangeMAX) {
                GSVideoChat.Log("onTrackUnmuted 狀態錯誤次數過多 強制斷線 讓他自動重連");
                _room.disconnect();
            }
        }
        sendNotification("consumerResumed", new JSONObject(), identity, isVideo);
    }

    @Override
    public void onActiveSpeakersChanged(List<? extends Participant> list, Room room) {
        if (_isDestroy) {
            return;
        }
        // Sends one activeSpeaker notification per listed speaker, each with the same fixed volume
        // and isVideo false; an empty list sends nothing.
        for (Participant participant : list) {
            try {
                JSONObject data = new JSONObject();
                data.put("volume", -50);
                sendNotification("activeSpeaker", data, participant.getIdentity(), false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onConnectionQualityChanged(Participant participant, ConnectionQuality connectionQuality) {

    }

    @Override
    public void onDataReceived(byte[] bytes, RemoteParticipant remoteParticipant, Room room) {

    }

    @Override
    public void onMetadataChanged(Participant participant, String s, Room room) {

    }

    /**
     * Joins and leaves send nothing to native code; peers appear there only through track
     * subscribe and unsubscribe notifications.
     */
    @Override
    public void onParticipantConnected(Room room, RemoteParticipant remoteParticipant) {

    }

    @Override
    public void onParticipantDisconnected(Room room, RemoteParticipant remoteParticipant) {

    }

    /**
     * The room's own reconnect is not reported. Only onDisconnect and onFailedToConnect report
     * status and start a new connect.
     */
    @Override
    public void onReconnected(Room room) {

    }

    @Override
    public void onReconnecting(Room room) {

    }
}
