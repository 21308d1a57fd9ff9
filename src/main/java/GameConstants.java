/**
 * Holds private static string and int tables plus short string constants, all set in the static
 * initializer; each table gets two null rows, and no accessors are shown, so only this class reads
 * them.
 */
public class GameConstants {


    private static String[][] stringTableA;
    private static String[][] stringTableB;
    private static String prefixFr;
    private static String prefixSec;
    private static String codeModel;
    private static String codeNumber;
    private static String codeFull;
    private static String labelIdx;
    private static String labelZero;
    private static int[][] intTable;

    static {
        stringTableA = new String[2][];
        stringTableB = new String[2][];
        prefixFr = "Fr";
        prefixSec = "Sec";
        codeModel = "N7610";
        codeNumber = "299";
        codeFull = "10600000000";
        labelIdx = "Idx";
        labelZero = "0";
        intTable = new int[2][];
    }

}
