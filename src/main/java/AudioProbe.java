/*
 * Lists audio device names by running the chuck binary from the ChucK folder under the working
 * directory with --probe, then parsing its stderr. The result always starts with "default", so it
 * is never empty and callers may select index 0 without a check.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class AudioProbe {

    public static String[] probe() {

        ArrayList<String> audioDevicesList = new ArrayList<>();
        audioDevicesList.add("default");

        String line;
        Runtime runtime = Runtime.getRuntime();
        String chuck_path = System.getProperty("user.dir") + System.getProperty("file.separator") + "/ChucK";

        try {
            Process process  = runtime.exec(new String[] { chuck_path + "/chuck", "--probe" });
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getErrorStream()));

            // chuck --probe prints the device list on stderr
            while ( (line = in.readLine()) != null ) {

                // A line yields four or more pieces only when it holds at least three "[chuck]:"
                // markers with text after the last; the first line that does not ends the scan.
                String[] tokens = line.split("\\[chuck\\]:");
                if ( tokens.length <= 3 ) {
                    break;
                }
                // The name comes from the third piece when it begins with " device name",
                // otherwise from the fourth; removing "device name = " keeps the leading space.
                if ( tokens[2].startsWith(" device name") ) {
                    audioDevicesList.add( tokens[2].replace("device name = ", "") );
                }
                else {
                    audioDevicesList.add( tokens[3].replace("device name = ", "") );
                }

            }
            process.destroy();

        } catch (IOException e) {
            e.printStackTrace();
        }

        // If starting the process throws, the error is only printed and the result holds just
        // "default".
        return audioDevicesList.toArray( new String[audioDevicesList.size() ] );

    }


    public static void main( String[] args ) {

        String[] audioDevices = probe();

        for ( int i = 0; i < audioDevices.length ; i++ ) {
            System.out.println(i + ": " + audioDevices[i]);
        }
    }

}
