/**
 * Plain holder for a tile's position, depth, id, count and up to three models.
 */
public final class TileInfo {

    int x;
    int y;
    int depth;
    ModelBase first;
    ModelBase second;
    ModelBase third;
    int count;
    int id;

    TileInfo() {
    }
}
