/*
 * Enum keys for drawables and notification identifiers shared across the app.
 */
package sg.vallavio.app;

public enum CommonDrawableResId {
	defaultStationLogo,
	defaultAlbumCover,
	serviceNotifyId,
	service__icon_notify
}
