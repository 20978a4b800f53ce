/**
 * Marker type with no members.
 */
public @interface MarkerAnnotation {
}
