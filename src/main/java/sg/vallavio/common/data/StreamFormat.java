package sg.vallavio.common.data;

/**
 * Audio formats of a station stream.
 */
public enum StreamFormat {
    AAC,
    OPUS
}
