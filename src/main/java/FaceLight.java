/**
 * Three int state fields with static names, count and Archive references.
 */
public class FaceLight {

    int stateA;
    int stateB;
    int stateC;
    static String[] names;
    static int recordCount;
    static Archive loader;


    FaceLight() {
    }
}
