/*
 * Starts the application: builds the keyboard frame, shows a splash, sets the title and version,
 * then listens on OSC port 7000 and maps each incoming address to one icon or mode update on the
 * frame. The superclass constructor runs first, so the keys, menus and ChucK process already exist
 * before any listener can fire. Each handler reads the first message argument as an Integer, so a
 * message without arguments, or with another type first, throws inside the handler.
 */
import com.illposed.osc.OSCListener;
import com.illposed.osc.OSCMessage;
import com.illposed.osc.OSCPortIn;

import java.net.SocketException;
import java.util.Date;

public class SamplerKeyboard extends SamplerKeyboardFrame {

	private String VERSION = "0.54";

	public SamplerKeyboard() {

		new Splash( this, 2000 );

		try { 
			// Blocks the constructing thread for one second before the title is set and the OSC
			// port is opened; an interruption is ignored.
			Thread.sleep(1000); 
		} catch ( InterruptedException e ) {}
     
		super.setTitle( "EAE Sampler v" + VERSION );

		// Stored for the About dialog, which builds its title from this value.
		super.setVersion( VERSION );

		try {
			// A SocketException, for example when port 7000 is already bound, is printed and the
			// window still opens without OSC input.
			receiveOSC();
		} catch ( SocketException e ) {
			e.printStackTrace();
		}
		
	}


	public void receiveOSC() throws SocketException {
		
		OSCPortIn receiver = new OSCPortIn( 7000 );

		OSCListener record_listener = new OSCListener() {
		
			public void acceptMessage(Date time, OSCMessage message) {

				int arg = (Integer)(message.getArguments()[0]);
				// -1 means no key and is ignored; any other value is used directly as an index
				// into the frame's 33 keys, so it must be 0..32.
				if ( arg != -1 ) {
					SamplerKeyboard.this.setRecord( arg );
				}

			}
		
		};

		OSCListener play_listener = new OSCListener() {
		
			public void acceptMessage(Date time, OSCMessage message) {

				int arg = (Integer)(message.getArguments()[0]);
				if ( arg != -1 ) {
					SamplerKeyboard.this.setPlay( arg );
				}

			}
		
		};

		OSCListener glitch_play_listener = new OSCListener() {
		
			public void acceptMessage(Date time, OSCMessage message) {

				int arg = (Integer)(message.getArguments()[0]);
				if ( arg != -1 ) {
					SamplerKeyboard.this.setGlitchPlay( arg );
				}

			}
		
		};

		OSCListener glitch_stop_listener = new OSCListener() {
		
			public void acceptMessage(Date time, OSCMessage message) {

				int arg = (Integer)(message.getArguments()[0]);
				if ( arg != -1 ) {
					SamplerKeyboard.this.setGlitchStop( arg );
				}

			}
		
		};
		
		OSCListener standby_listener = new OSCListener() {
		
			public void acceptMessage(Date time, OSCMessage message) {

				int arg = (Integer)(message.getArguments()[0]);
				if ( arg != -1 ) {
					SamplerKeyboard.this.setStandby( arg );
				}

			}
		
		};

		OSCListener shift_listener = new OSCListener() {
			
			public void acceptMessage(Date time, OSCMessage message) {

				int arg = (Integer)(message.getArguments()[0]);
				if ( arg != -1 ) {
					SamplerKeyboard.this.setShift( arg );
				}

			}
		
		};
		
		OSCListener clear_all_listener = new OSCListener() {
		
			public void acceptMessage(Date time, OSCMessage message) {
					
				int arg = (Integer)(message.getArguments()[0]);

				// Only the value 1 clears; every other value is ignored.
				if ( arg == 1 ) {
					SamplerKeyboard.this.clearAll();
				}

			}
		
		};

		OSCListener glitch_listener = new OSCListener() {
		
			public void acceptMessage(Date time, OSCMessage message) {

				int arg = (Integer)(message.getArguments()[0]);

				// Restricted to 0..2 because the value picks the plain, green or red icon of the
				// glitch indicator key.
				if ( arg >= 0 && arg <= 2 ) {	
					SamplerKeyboard.this.toggleKey( arg );
				}

			}
		
		};

		OSCListener mode_listener = new OSCListener() {
		
			public void acceptMessage(Date time, OSCMessage message) {
				
				int arg = (Integer)(message.getArguments()[0]);

				// Passed unchecked: a value equal to the current mode is ignored by toggleMode,
				// and any other must be 0..3 to index the mode names.
				SamplerKeyboard.this.toggleMode( arg );

			}
		
		};


		receiver.addListener( "/eae_samplerkeyboard/record", record_listener );
		receiver.addListener( "/eae_samplerkeyboard/play", play_listener );
		receiver.addListener( "/eae_samplerkeyboard/standby", standby_listener );
		receiver.addListener( "/eae_samplerkeyboard/shift", shift_listener );
		receiver.addListener( "/eae_samplerkeyboard/clearall", clear_all_listener );
		receiver.addListener( "/eae_samplerkeyboard/glitch", glitch_listener );
		receiver.addListener( "/eae_samplerkeyboard/mode", mode_listener );
		receiver.addListener( "/eae_samplerkeyboard/glitchplay", glitch_play_listener );
		receiver.addListener( "/eae_samplerkeyboard/glitchstop", glitch_stop_listener );

		// No message is handled until startListening is called, so all addresses are registered
		// first.
		receiver.startListening();	

	}
	

	public static void main( String[] args ) {

		// create and show the sampler keyboard interface
		( new SamplerKeyboard() ).setVisible(true);

	}
	
}
