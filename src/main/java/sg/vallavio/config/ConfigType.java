/*
 * Enumerates the seven kinds of configuration content the app distinguishes.
 */
package sg.vallavio.config;

public enum ConfigType {
    App,
    Stations,
    Podcasts,
    Programmes,
    EntertainmentNews,
    Photos,
    Videos
}
