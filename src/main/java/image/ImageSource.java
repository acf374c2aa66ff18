package image;

/**
 * Where a decoded image came from, as {@link app.imaging.ImageCallback#onSuccess} reports it. Its
 * callers read no member of it.
 */
public class ImageSource {
}
