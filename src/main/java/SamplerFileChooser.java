/*
 * Lets the user pick a directory and sends its path as the single argument of an OSC message to
 * port 7100 on the local host.
 */
import com.illposed.osc.OSCMessage;
import com.illposed.osc.OSCPortOut;

import java.net.InetAddress;

import javax.swing.JFileChooser;

public class SamplerFileChooser extends JFileChooser {
	
	private Object[] arguments = new Object[1];
		
	private byte[] address = new byte[] {127,0,0,1};

  	public SamplerFileChooser() {
    	super();
    	setFileSelectionMode( JFileChooser.DIRECTORIES_ONLY );
		setAcceptAllFileFilterUsed(false);
	}
	
	public void open() {

		// The dialog uses the chooser itself as its parent; a cancelled dialog or a missing
		// selection ends the method without sending.
		if (showOpenDialog(this) != APPROVE_OPTION || getSelectedFile() == null) {
			return;
		}

		if (!getSelectedFile().isDirectory()) {
			open();
			return;
		}

		arguments[0] = getSelectedFile().toString();

		try {

			OSCPortOut sender = new OSCPortOut(InetAddress.getByAddress(address), 7100);
			sender.send(new OSCMessage("/eae_samplerkeyboard/open", arguments));
			sender.close();
		
		} catch (Exception e) {

			System.out.println(e);	
		
		}

	}

}
