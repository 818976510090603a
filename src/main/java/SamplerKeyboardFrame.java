/*
 * Builds the sampler window: a background image with 33 key labels layered on top, plus menus for
 * opening a sample folder, choosing ChucK's output device, input device and buffer size, and
 * showing the current mode and glitch state. Key appearance is driven from outside through the
 * public setters, which swap each key among five preloaded icons. Changing an audio setting
 * restarts the external chuck process with new flags, while closing the window or quitting
 * destroys it before the JVM exits. The remaining private methods start and wire jackd and
 * JackTrip through shell commands.
 */
import com.apple.eawt.Application;
import com.apple.eawt.ApplicationAdapter;
import com.apple.eawt.ApplicationEvent;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;

public class SamplerKeyboardFrame extends JFrame implements ActionListener {

	/**
	 * Key indices: 0..25 are the letter keys, 26 and 27 the two shift keys, 28..32 the keys "1" to
	 * "5"; letter and key_pos follow the same order.
	 */
	private int NUM_KEYS = 33;

	/**
	 * Mode m is shown by lighting key MODE_KEY_OFFSET + m in green, so mode 0 lights key "1" (index
	 * 28) and mode 3 lights key "4" (index 31).
	 */
	private int MODE_KEY_OFFSET = 28;

	// layers
	private JLayeredPane layeredpane;

	// elements
	private JPanel	panel;
	private JLabel	background;
	private JLabel	keys[] = new JLabel[NUM_KEYS];
	
	/**
	 * The second index is the icon state: 0 plain, 1 green, 2 red, 3 yellow, 4 grey, loaded from
	 * img/<letter>.png and its colour-suffixed variants.
	 */
	private ImageIcon icon[][] = new ImageIcon[NUM_KEYS][5];
	/**
	 * Holds the icon a key showed before setGlitchPlay greyed it, for setGlitchStop to restore.
	 */
	private Icon last_icon[] = new Icon[NUM_KEYS];
	
	private String letter[] = { 
				"z","x","c","v","b","n","m",
				"a","s","d","f","g","h","j","k","l",
				"q","w","e","r","t","y","u","i","o","p",
				"shift_left","shift_right",
				"1","2","3","4","5"
			};

	/**
	 * Pixel positions of each key's top-left corner on the background image, in the same order as
	 * letter.
	 */
	private int key_pos[][] = {		
				{101,288}, {181,289}, {257,288}, {334,288}, {410,288}, {481,288}, {558,288},
				{67,205}, {143,205}, {219,205}, {292,204}, {368,204}, {444,204}, {519,203}, {593,205}, {668,204},
				{47,121}, {119,122}, {199,121}, {275,122}, {351,121}, {426,121}, {498,121}, {574,122}, {650,121}, {723,123},
				{7,282}, {862,281},
				{7,30}, {73,30}, {148,30}, {225,30}, {309,30} 
			};

	private boolean key_engaged[] = new boolean[NUM_KEYS];
	private int last_key_engaged;

	private Process chuck_process, jack_process, jacktrip_process;

	private String version;

	private JMenu chuck_menu, dac_menu, adc_menu, buf_menu, file_menu;

	private JMenuItem open_menu_item;

	private JMenuBar menu_bar;

	private JRadioButtonMenuItem dac_menu_item[], adc_menu_item[], buf_menu_item[];

	private ButtonGroup dac_buttongroup, adc_buttongroup, buf_buttongroup;

	/**
	 * Current ChucK flag values as strings; each menu change replaces one, and all three are
	 * passed on every restart.
	 */
	private String dac, adc, buf;

	private int curr_mode;

	private JMenu mode_menu, glitch_menu;
	private String[] mode = { "Speed-Mod Mode", "Bin-Shift Mode", " PitShift Mode", " Gain-Mod Mode" };

	private SamplerFileChooser open_file_chooser;

	public SamplerKeyboardFrame() {				

		// setup size and location
		super.setSize( 932, 373+17 );
		super.setLocationRelativeTo(null);

		// These defaults match the initially selected menu items: device 0 for both directions and
		// the 512 entry.
		dac = "0";
		adc = "0";
		buf = "512";

		curr_mode = 0;

		menu_bar = new JMenuBar();

		file_menu = new JMenu("File");
		open_menu_item = new JMenuItem("Open...");
		open_menu_item.addActionListener(this);
		open_menu_item.setActionCommand("open");
		file_menu.add(open_menu_item);
		menu_bar.add(file_menu);

		chuck_menu	= new JMenu("Audio");
		dac_menu	= new JMenu("dac");
		adc_menu	= new JMenu("adc");
		buf_menu	= new JMenu("bufsize");
		chuck_menu.add(dac_menu);
		chuck_menu.add(adc_menu);
		chuck_menu.add(buf_menu);
		menu_bar.add(chuck_menu);

		mode_menu = new JMenu(mode[curr_mode]);
		menu_bar.add(mode_menu);

		glitch_menu = new JMenu("");
		menu_bar.add(glitch_menu);

		// Each probe() call runs chuck again, so the device list is fetched twice, once for
		// outputs and once for inputs.
		String[] audioDevices = AudioProbe.probe();
		dac_menu_item = new JRadioButtonMenuItem[audioDevices.length];
		dac_buttongroup = new ButtonGroup();
		for ( int i = 0; i < audioDevices.length; i++ ) {
			// Item i is labelled with its list position, and its action command "dac"+i becomes
			// --dac+i on restart, so "default" at position 0 maps to --dac0.
			dac_menu_item[i] = new JRadioButtonMenuItem("dac" + i + ": " + audioDevices[i]);
			dac_menu_item[i].addActionListener(this);
			dac_menu_item[i].setActionCommand("dac" + Integer.toString(i));
			dac_buttongroup.add(dac_menu_item[i]);
			dac_menu.add(dac_menu_item[i]);
		}
		// Index 0 always exists because probe() puts "default" first.
		dac_menu_item[0].setSelected(true);

		audioDevices = AudioProbe.probe();
		adc_menu_item = new JRadioButtonMenuItem[audioDevices.length];
		adc_buttongroup = new ButtonGroup();
		for ( int i = 0; i < audioDevices.length; i++ ) {
			adc_menu_item[i] = new JRadioButtonMenuItem("adc" + i + ": " + audioDevices[i]);
			adc_menu_item[i].addActionListener(this);
			adc_menu_item[i].setActionCommand("adc" + Integer.toString(i));
			adc_buttongroup.add(adc_menu_item[i]);
			adc_menu.add(adc_menu_item[i]);
		}
		adc_menu_item[0].setSelected(true);

		buf_buttongroup = new ButtonGroup();
		buf_menu_item = new JRadioButtonMenuItem[6];
		for ( int i = 0; i < 6; i++ ) {
	
			// 2^(i+7) gives 128, 256, 512, 1024, 2048 and 4096; item 2 (512) is preselected to
			// match buf.
			buf_menu_item[i] = new JRadioButtonMenuItem(Integer.toString((int)Math.pow(2,i + 7)));
			buf_menu_item[i].addActionListener(this);
			buf_menu_item[i].setActionCommand("buf" + Integer.toString((int)Math.pow(2,i + 7)));
			buf_buttongroup.add(buf_menu_item[i]);
			buf_menu.add(buf_menu_item[i]);


		} 
		buf_menu_item[2].setSelected(true);

		setJMenuBar(menu_bar); 

		
		// Create and add the backgrounds		
			
		// create the layered pane
		layeredpane = new JLayeredPane();

		background = new JLabel(
				new ImageIcon(
					ClassLoader.getSystemResource("img/keyboard.png")
				)
			);
		background.setSize(new Dimension( 932, 373 ));
		// Layer 0 keeps the background below the keys, which go on layer 1.
		layeredpane.add( background, new Integer(0) );
	
		// Create, set, and add the keys
		for ( int i = 0; i < NUM_KEYS; i++ ) {

			keys[i] = new JLabel();
			keys[i].setLocation(new Point( key_pos[i][0], key_pos[i][1] ));

			icon[i][0] = new ImageIcon(
				ClassLoader.getSystemResource(
					"img/" + letter[i] + ".png"
				)
			);
			icon[i][1] = new ImageIcon(
				ClassLoader.getSystemResource(
					"img/" + letter[i] + "_green.png"
				)
			);
			icon[i][2] = new ImageIcon(
				ClassLoader.getSystemResource(
					"img/" + letter[i] + "_red.png"
				)
			);
			icon[i][3] = new ImageIcon(
				ClassLoader.getSystemResource(
					"img/" + letter[i] + "_yellow.png"
				)
			);
			icon[i][4] = new ImageIcon(
				ClassLoader.getSystemResource(
					"img/" + letter[i] + "_grey.png"
				)
			);

			// The 26 letter keys are 50 px square; the shift and number keys are 64 px.
			if ( i < 26 ) {
				keys[i].setSize(new Dimension( 50, 50 ));
			}
			else {
				keys[i].setSize(new Dimension( 64, 64 ));
			}

			keys[i].setIcon(icon[i][0]);
			layeredpane.add( keys[i], new Integer(1) );
			key_engaged[i] = false;

		}

		// Mode 0 is the starting mode, so its key starts green.
		keys[MODE_KEY_OFFSET].setIcon(icon[MODE_KEY_OFFSET][1]);

		// Add the layered pane
		add( layeredpane );

	        addWindowListener(new WindowAdapter() {
		    public void windowClosing(WindowEvent we) { exit(); }
		});

	        // When os.name contains "mac", the application menu's About and Quit entries are
	        // hooked; about() is reached only through this path, and Quit stops ChucK like closing
	        // the window.
	        if ( System.getProperty("os.name").toLowerCase().indexOf("mac") != -1 ) {
	        
			Application macApplication = new Application();

		        macApplication.addApplicationListener(new ApplicationAdapter() {
			    public void handleAbout(ApplicationEvent ae) {
				ae.setHandled(true);
				about();
			    }

			    public void handleQuit(ApplicationEvent e) { exit(); }

			} );

		}
		
		open_file_chooser = new SamplerFileChooser();

		// ChucK is launched last, once the UI exists; this first launch passes no device or buffer
		// flags.
		startChucK();

	}

	// set key icons from OSC messages

	public void setRecord( int key ) {
		keys[key].setIcon(icon[key][2]);
	}

	public void setPlay( int key ) {
		keys[key].setIcon(icon[key][1]);
	}

	public void setGlitchPlay( int key ) {
		last_icon[key] = keys[key].getIcon();
		keys[key].setIcon(icon[key][4]);
	}

	public void setGlitchStop( int key ) {
		// If setGlitchPlay never ran for this key, last_icon[key] is null and the label is left
		// without an icon.
		keys[key].setIcon(last_icon[key]);
	}

	public void setStandby( int key ) {
		keys[key].setIcon(icon[key][3]);	
	}

	public void setShift( int key ) {
		keys[key].setIcon(icon[key][0]);
	}

	public void toggleKey( int state ) {
		// Key 32 ("5") shows the glitch state: 0 plain with no label, 1 green with "Glitch S", 2
		// red with "Glitch L"; state must be 0..4 to index the icon row.
		keys[32].setIcon(icon[32][state]);
		if ( state == 1 ) {
			glitch_menu.setText("Glitch S");
		}
		else if ( state == 2 ) {
			glitch_menu.setText("Glitch L");
		}
		else {
			glitch_menu.setText("");
		}

	}

	public void toggleMode( int mode ) {

		if ( mode == curr_mode ) {
			return;
		}

		// The old mode key is reset before the new one lights, so exactly one of keys 28..31 stays
		// green.
		keys[curr_mode+MODE_KEY_OFFSET].setIcon(icon[curr_mode+MODE_KEY_OFFSET][0]);
		keys[mode+MODE_KEY_OFFSET].setIcon(icon[mode+MODE_KEY_OFFSET][1]);

		mode_menu.setText(this.mode[mode]);

		curr_mode = mode;

	}

	public void clearAll() {
		// Resets every key to plain, then the current mode key is turned green again so the mode
		// stays visible.
		for ( int i = 0; i < keys.length; i++ ) {
			keys[i].setIcon(icon[i][0]);
		}
		glitch_menu.setText("");
		keys[curr_mode+MODE_KEY_OFFSET].setIcon(icon[curr_mode+MODE_KEY_OFFSET][1]);
	}

	private void exit() {
		stopChucK();
		System.exit(0);
	}

	private void about() {
		About.show( this, version );
	}

	public void setVersion( String v) {
		version = v;
	}

	public void actionPerformed( ActionEvent ae ) {

		// Commands are "open", "dac<i>", "adc<i>" or "buf<size>"; any of the latter three stops
		// ChucK, clears the key icons and restarts it with all three settings.
		String cmd = ae.getActionCommand();

		if ( cmd.startsWith("open") ) {
			open_file_chooser.open();
			return;
		}

		stopChucK();
		clearAll();

		// For "dac2" this leaves dac = "2", passed as --dac2; "buf1024" gives buf = "1024" and
		// --bufsize1024.
		if ( cmd.startsWith("dac") ) { 
		       dac = cmd.replace("dac","");
		}
		if ( cmd.startsWith("adc") ) { 
		       adc = cmd.replace("adc","");
		}
		if ( cmd.startsWith("buf") ) { 
		       buf = cmd.replace("buf","");
		}
		startChucK( dac, adc, buf );

	}

	/**
	 *  Starts ChucK with its default settings
	 */

	private void startChucK() {

		Runtime runtime = Runtime.getRuntime();
		String chuck_path = System.getProperty("user.dir") + System.getProperty("file.separator") + "/ChucK";
		try {

			String[] chuck_args = new String[] {
							chuck_path + "/chuck",
							chuck_path + "/Keyboard.ck",
							chuck_path + "/Mouse.ck",
							chuck_path + "/OSCSender.ck",
							chuck_path + "/OSCKeyboard.ck",
							chuck_path + "/Loop.ck",
							chuck_path + "/OpenSamplesOSCReceiver.ck",
							chuck_path + "/LoopMouse.ck",
							chuck_path + "/LoopControlMouse.ck",
							chuck_path + "/KeyMap.ck",
							chuck_path + "/MacBookAlphaKeyMap.ck", 
							chuck_path + "/KeyboardLooper.ck"
						};

			// Prints the full command line, space-separated, before launching.
			System.out.println();
			for ( int i = 0; i < chuck_args.length; i++ ) {
				System.out.print(chuck_args[i]+" ");
			}
			System.out.println();

			// The Process is kept so stopChucK can destroy it; if exec throws, the previous
			// reference is left in place.
			chuck_process = runtime.exec( chuck_args );
			
		} catch ( IOException e ) {
			e.printStackTrace();
		}

	}


	/**
	 *  Starts ChucK by overwriting default params with given ones
	 */

	private void startChucK( String dac, String adc, String buf ) {

		Runtime runtime = Runtime.getRuntime();
		String chuck_path = System.getProperty("user.dir") + System.getProperty("file.separator") + "/ChucK";
		try {

			// Same scripts as the default launch, preceded by device, sample rate 44100 and buffer
			// size flags.
			chuck_process = runtime.exec(
				new String[] {
						chuck_path + "/chuck", 
						"--dac"+dac, 
						"--adc"+adc, 
						"--srate44100", 
						"--bufsize"+buf, 
						chuck_path + "/Keyboard.ck",
						chuck_path + "/Mouse.ck",
						chuck_path + "/OSCSender.ck",
						chuck_path + "/OSCKeyboard.ck",
						chuck_path + "/Loop.ck",
						chuck_path + "/OpenSamplesOSCReceiver.ck",
						chuck_path + "/LoopMouse.ck",
						chuck_path + "/LoopControlMouse.ck",
						chuck_path + "/KeyMap.ck",
						chuck_path + "/MacBookAlphaKeyMap.ck", 
						chuck_path + "/KeyboardLooper.ck"
				}
			);
			
		} catch ( IOException e ) {
			e.printStackTrace();
		}

	}

	/**
	 * Stops ChucK if it's running
	 */

	private void stopChucK() {

		// The field is null only before the first successful launch.
		if ( chuck_process != null ) {
			chuck_process.destroy();
		}

	}

	/**
	 * Starts jackd for JackTrip
	 */

	private void startJack() {

		Runtime runtime = Runtime.getRuntime();
		try {
			String[] command = { "jackd", "-d", "coreaudio", "-o", "2", "-p", "1024", "-r", "44100", "-P",
				"AppleUSBAudioEngine:Logitech:Logitech Z-5 Speakers:6200000:1" };
			System.out.println(String.join(" ", command));
			// The jackd process is kept so stopJack can destroy it.
			jack_process = runtime.exec(command);
		} catch ( IOException e ) {
			e.printStackTrace();
		}

	}

	/**
	 * Stops jackd for JackTrip
	 */

	private void stopJack() {

		if ( jack_process != null ) {
			jack_process.destroy();
		}
		try {
			System.out.println("killing jackd");
			Runtime.getRuntime().exec("killall -9 jackd");
		} catch ( IOException e ) {
			e.printStackTrace();
		}

	}

	/**
	 * Starts JackTrip
	 */

	private void startJacktrip(String args) {

		Runtime runtime = Runtime.getRuntime();
		try {
			// The given args are placed after -o; Runtime.exec(String) splits at whitespace, so a
			// value with spaces becomes several arguments.
			String command = "jacktrip -z -n 1 -o "+args+" -c 192.168.0.1";
			System.out.println(command);
			jacktrip_process = runtime.exec(command);
		} catch ( IOException e ) {
			e.printStackTrace();
		}

	}

	/**
	 * Stops JackTrip
	 */

	private void stopJacktrip() {

		if ( jacktrip_process != null ) {
			jacktrip_process.destroy();
		}

	}

	/** 
	 * Does jack connections for JackTrip with ChucK (hardwired)
	 */

	private void doJackConnections() {

		Runtime runtime = Runtime.getRuntime();
		try {
			 
			// Run in order: the system capture ports are disconnected from JackTrip and chuck,
			// JackTrip's playback link is removed, and JackTrip's receive_1 is wired into
			// chuck:in1.
			String[] commands = {
					"/usr/local/bin/jack_disconnect JackTrip:receive_1 system:playback_1",
					"/usr/local/bin/jack_disconnect system:capture_1 JackTrip:send_1",
					"/usr/local/bin/jack_disconnect system:capture_1 chuck:in1",
					"/usr/local/bin/jack_disconnect system:capture_2 chuck:in2",
					"/usr/local/bin/jack_connect JackTrip:receive_1 chuck:in1"
				};

			for ( int i = 0; i < commands.length; i++ ) {
				System.out.println(commands[i]);
				// waitFor makes each command finish before the next starts, so the final connect
				// runs after all disconnects.
				runtime.exec(commands[i]).waitFor();	
			}

		} catch ( IOException e ) {
			e.printStackTrace();
		} catch ( InterruptedException e ) {
			e.printStackTrace();
		}

	}

}
