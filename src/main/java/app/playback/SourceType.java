/*
 * Kinds of source a player can open: local, on-demand network, and two live forms.
 */
package app.playback;

public enum SourceType {
    LOCAL,
    NETWORK_VOD,
    HLS_LIVE,
    HTTP_FLV_LIVE;
}
