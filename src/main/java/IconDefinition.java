public final class IconDefinition extends ModelBase {
  static int defaultCount;
  int spriteId;
  int archiveId;
  protected static boolean hasIcon;

  /**
   * Each accessor looks up the icon archive for archiveId and builds a model from spriteId. The
   * accessors differ only in the final createModel argument.
   */
  protected final Model2 getIconSmall() {
    return
    Utilities.getIconArchive(-860245285 * archiveId, -1491243366)
    .createModel(spriteId * 1483225635, (short) 14934);
  }


  /**
   * The layer argument does not affect the result.
   */
  @Override protected final Model2 getLayer(int layer) {
    return
    Utilities.getIconArchive(-860245285 * archiveId, -1514371156)
    .createModel(spriteId * 1483225635, (short) 13430);
  }


  protected final Model2 getIconMid() {
    return
    Utilities.getIconArchive(-860245285 * archiveId, -1851342871)
    .createModel(spriteId * 1483225635, (short) 9990);
  }


  protected final Model2 getIconHover() {
    return
    Utilities.getIconArchive(-860245285 * archiveId, -2021696694)
    .createModel(spriteId * 1483225635, (short) -1078);
  }


  protected final Model2 getIconDisabled() {
    return
    Utilities.getIconArchive(-860245285 * archiveId, -1802206516)
    .createModel(spriteId * 1483225635, (short) 25920);
  }


  IconDefinition() {}

}
