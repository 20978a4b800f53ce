public final class IconDefinition extends ModelBase {
  static int defaultCount;
  int count;
  int itemId;
  protected static boolean hasIcon;

  /**
   * Each accessor looks up the icon archive for itemId and builds a model from count. The
   * accessors differ only in the final createModel argument.
   */
  protected final Model2 getIconSmall() {
    return
    Utilities.getIconArchive(-860245285 * itemId, -1491243366)
    .createModel(count * 1483225635, (short) 14934);
  }


  /**
   * The layer argument does not affect the result.
   */
  @Override protected final Model2 getLayer(int layer) {
    return
    Utilities.getIconArchive(-860245285 * itemId, -1514371156)
    .createModel(count * 1483225635, (short) 13430);
  }


  protected final Model2 getIconMid() {
    return
    Utilities.getIconArchive(-860245285 * itemId, -1851342871)
    .createModel(count * 1483225635, (short) 9990);
  }


  protected final Model2 getIconHover() {
    return
    Utilities.getIconArchive(-860245285 * itemId, -2021696694)
    .createModel(count * 1483225635, (short) -1078);
  }


  protected final Model2 getIconDisabled() {
    return
    Utilities.getIconArchive(-860245285 * itemId, -1802206516)
    .createModel(count * 1483225635, (short) 25920);
  }


  IconDefinition() {}

}
