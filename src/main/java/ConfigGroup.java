/**
 * Plain holder of integer fields, with no behaviour beyond a no-argument constructor.
 */
public final class ConfigGroup extends KeyedNode {
  int flagValue;

  int sizeX;
  int lightLevel;
  int heightOffset;
  int baseColor;
  int tintColor;
  int selectionId;
  int saturation;
  int brightness;

  int modelId;

  int spriteAnimFrame = 0;

  int targetIndex = -1110789637;


  ConfigGroup() {}
}
