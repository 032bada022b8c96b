package app.image;

/**
 * An update handed to a row holder.
 */
final class ItemUpdate {
}
