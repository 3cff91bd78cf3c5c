/*
 * Turns an integer player state code into a fixed name string.
 */
package jp.dralarel.rocknapp;

/**
 * プレイヤーの状態名
 */
public final class PlayerStateNames {

    /**
      * プレイヤーの状態名の取得
      */
    public static String getStateName(int state) {
        // Codes -4 through 7 each map to one name; for example, 4 gives "STARTED" and -1 gives
        // "END". Any other value, such as 8 or -5, falls to the default and yields "Unknown".
        String result;
        switch(state) {
            case -4:
                result = "NOT_FOUND";
                break;
            case -3:
                result = "ERROR";
                break;
            case -2:
                result = "FAILED";
                break;
            case -1:
                result = "END";
                break;
            case 0:
                result = "IDLE";
                break;
            case 1:
                result = "INITIALIZED";
                break;
            case 2:
                result = "PREPARING";
                break;
            case 3:
                result = "PREPARED";
                break;
            case 4:
                result = "STARTED";
                break;
            case 5:
                result = "PAUSED";
                break;
            case 6:
                result = "STOPPED";
                break;
            case 7:
                result = "COMPLETED";
                break;
            // "Unknown" is the only result that is not all upper case, so callers comparing names
            // should not expect upper case here.
            default:
                result = "Unknown";
                break;
        }
        return result;
    }

}
