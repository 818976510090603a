/*
 * Drives the started program as its engine and its user do: OSC to port 7000, menu clicks, and
 * what reaches port 7100. Port 7000 is bound once per JVM, so all tests share one window.
 */
import static org.junit.Assert.*;

import com.illposed.osc.OSCMessage;
import com.illposed.osc.OSCPortIn;
import com.illposed.osc.OSCPortOut;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Tests share static state and run in any order, so each test that changes the mode, glitch, audio
 * device or buffer size puts it back to the start value before it ends.
 */
public class SamplerKeyboardTest {

	/**
	 * Holds everything main printed at startup, including the ChucK command lines checked later.
	 */
	private static final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	/**
	 * Keys are stored by bare icon name, such as "z" or "shift_left". At startup the mode key
	 * already shows its _green icon, so that suffix is removed.
	 */
	private static final Map<String, JLabel> keys = new HashMap<>();
	private static SamplerKeyboard frame;
	/**
	 * This stays null if the splash had already closed before the window scan.
	 */
	private static Window splash;
	private static OSCPortOut engine;

	@BeforeClass
	public static void start() throws Exception {
		PrintStream stdout = System.out;
		System.setOut( new PrintStream( printed, true ) );
		try {
			SamplerKeyboard.main( new String[0] );
		} finally {
			System.setOut( stdout );
		}
		for ( Window w : Window.getWindows() ) {
			if ( w instanceof SamplerKeyboard ) frame = (SamplerKeyboard) w;
			if ( w instanceof Splash && w.isShowing() ) splash = w;
		}
		// The key labels are the components in layer 1 of the first content component.
		JLayeredPane pane = (JLayeredPane) frame.getContentPane().getComponent(0);
		for ( Component c : pane.getComponentsInLayer(1) ) {
			keys.put( icon( (JLabel) c ).replace("_green", ""), (JLabel) c );
		}
		// Plays the engine's part by sending OSC to the keyboard's listening port.
		engine = new OSCPortOut( InetAddress.getLoopbackAddress(), 7000 );
	}

	/**
	 * Key state is read from the icon's description, which ImageIcon sets from the resource URL.
	 * For example, ".../img/z_red.png" gives "z_red".
	 */
	private static String icon( JLabel key ) {
		String url = ((ImageIcon) key.getIcon()).getDescription();
		return url.substring( url.lastIndexOf('/') + 1 ).replace(".png", "");
	}

	private static String icon( String key ) {
		return icon( keys.get(key) );
	}

	private static void send( String address, int arg ) throws Exception {
		engine.send( new OSCMessage( "/eae_samplerkeyboard/" + address, new Object[] { arg } ) );
	}

	/**
	 * Polls every 20 ms up to 250 times, about 5 s. It then asserts, so a timeout fails as an
	 * assertion and not as a hang.
	 */
	private static void await( BooleanSupplier condition ) throws Exception {
		for ( int i = 0; i < 250 && !condition.getAsBoolean(); i++ ) Thread.sleep(20);
		assertTrue( condition.getAsBoolean() );
	}

	private static void await( String key, String shown ) throws Exception {
		await( () -> icon(key).equals(shown) );
	}

	/**
	 * Menu 0 holds Open as its first item and menu 1 the audio submenus. Menus 2 and 3 act as
	 * labels for the mode and glitch names.
	 */
	private static JMenu menu( int i ) {
		return frame.getJMenuBar().getMenu(i);
	}

	/**
	 * Audio submenu 0 lists output (dac) devices, 1 lists input (adc) devices, and 2 lists buffer
	 * sizes.
	 */
	private static JMenu audio( int i ) {
		return (JMenu) menu(1).getItem(i);
	}

	/**
	 * A process is counted only while it is alive and its command line can be read.
	 */
	private static List<String> engines() {
		return ProcessHandle.current().children().filter( ProcessHandle::isAlive )
			.map( p -> p.info().commandLine().orElse("") )
			.filter( c -> c.contains("/ChucK/KeyboardLooper.ck") ).collect( Collectors.toList() );
	}

	/**
	 * doClick runs on the event thread. The wait ends only when exactly one engine runs with these
	 * flags, such as "--dac1 --adc0 --srate44100 --bufsize512", so the old engine must have exited
	 * and the new one started.
	 */
	private static void pick( JMenu menu, int item, String flags ) throws Exception {
		SwingUtilities.invokeAndWait( menu.getItem(item)::doClick );
		await( () -> engines().size() == 1 && engines().get(0).contains( "/ChucK/chuck " + flags + " " ) );
	}

	@Test
	public void startShowsSplashWindowAndLaunchesEngine() throws Exception {
		assertNotNull( splash );
		await( () -> !splash.isDisplayable() );
		assertTrue( frame.isShowing() );
		assertEquals( "EAE Sampler v0.54", frame.getTitle() );
		// A fixed count of 33 labels in layer 1.
		assertEquals( 33, keys.size() );
		assertEquals( "Speed-Mod Mode", menu(2).getText() );
		assertTrue( printed.toString().contains("/ChucK/chuck ") );
		assertTrue( printed.toString().contains("/ChucK/Keyboard.ck ") );
		assertEquals( 1, engines().size() );
	}

	/**
	 * Key index 0 is "z" and index 26 is "shift_left". The record message on index 26 shows that
	 * the listener still works after the -1 messages.
	 */
	@Test
	public void keyStatesFollowEngine() throws Exception {
		send( "record", 0 );
		await( "z", "z_red" );
		send( "play", 0 );
		await( "z", "z_green" );
		send( "standby", 0 );
		await( "z", "z_yellow" );
		send( "shift", 0 );
		await( "z", "z" );
		// -1 is no key: a handler that used it would throw and end the listener
		for ( String address : new String[] { "record", "play", "standby", "shift", "glitchplay", "glitchstop" } ) {
			send( address, -1 );
		}
		send( "record", 26 );
		await( "shift_left", "shift_left_red" );
	}

	@Test
	public void glitchPlayGreysKeyAndStopRestoresIt() throws Exception {
		send( "standby", 2 );
		await( "c", "c_yellow" );
		send( "glitchplay", 2 );
		await( "c", "c_grey" );
		send( "glitchstop", 2 );
		await( "c", "c_yellow" );
	}

	/**
	 * clearall with 0 leaves v red, and waiting for b confirms that message was handled. clearall
	 * with 1 clears every key except the current mode key, "2" for mode 1, and blanks the glitch
	 * name.
	 */
	@Test
	public void clearAllOnlyOnOneAndKeepsModeKey() throws Exception {
		send( "mode", 1 );
		send( "glitch", 1 );
		send( "record", 3 );
		await( "v", "v_red" );
		send( "clearall", 0 );
		send( "record", 4 );
		await( "b", "b_red" );
		assertEquals( "v_red", icon("v") );
		send( "clearall", 1 );
		await( "b", "b" );
		for ( String key : keys.keySet() ) {
			assertEquals( key.equals("2") ? "2_green" : key, icon(key) );
		}
		assertEquals( "", menu(3).getText() );
		send( "mode", 0 );
		// Mode 0 lights key "1" again, which later tests expect.
		await( "1", "1_green" );
	}

	@Test
	public void glitchLightsKeyFiveAndNamesIt() throws Exception {
		// Both arrays are indexed by the glitch value: 0 is off, 1 is "Glitch S" and 2 is "Glitch
		// L".
		String[] shown = { "5", "5_green", "5_red" }, named = { "", "Glitch S", "Glitch L" };
		for ( int glitch : new int[] { 1, 2, 0 } ) {
			send( "glitch", glitch );
			await( "5", shown[glitch] );
			assertEquals( named[glitch], menu(3).getText() );
		}
		// Glitch values 3 and -1 change nothing. Once n turns red, key 5 and the name still show
		// glitch 1.
		send( "glitch", 1 );
		send( "glitch", 3 );
		send( "glitch", -1 );
		send( "record", 5 );
		await( "n", "n_red" );
		assertEquals( "5_green", icon("5") );
		assertEquals( "Glitch S", menu(3).getText() );
	}

	@Test
	public void modeLightsOnlyItsKey() throws Exception {
		send( "mode", 3 );
		await( "4", "4_green" );
		// The leading space is part of the expected label text.
		assertEquals( " Gain-Mod Mode", menu(2).getText() );
		assertEquals( "1", icon("1") );
		send( "mode", 0 );
		await( "1", "1_green" );
		assertEquals( "4", icon("4") );
		assertEquals( "Speed-Mod Mode", menu(2).getText() );
	}

	private static JFileChooser openDialog() throws Exception {
		// invokeLater is used because the modal chooser dialog would block invokeAndWait until it
		// closed.
		SwingUtilities.invokeLater( menu(0).getItem(0)::doClick );
		// A one-element array lets the polling lambda hand back the chooser it finds.
		JFileChooser[] chooser = new JFileChooser[1];
		await( () -> {
			for ( Window w : Window.getWindows() ) {
				if ( w.isShowing() && w instanceof JDialog && ((JDialog) w).getContentPane().getComponent(0) instanceof SamplerFileChooser ) {
					chooser[0] = (JFileChooser) ((JDialog) w).getContentPane().getComponent(0);
				}
			}
			return chooser[0] != null;
		} );
		return chooser[0];
	}

	@Test
	public void openSendsChosenFolderToEngine() throws Exception {
		List<Object> sent = new CopyOnWriteArrayList<>();
		OSCPortIn receiver = new OSCPortIn( 7100 );
		// Records the first argument of each open message sent to port 7100.
		receiver.addListener( "/eae_samplerkeyboard/open", (time, message) -> sent.add( message.getArguments()[0] ) );
		receiver.startListening();
		try {
			JFileChooser cancelled = openDialog();
			SwingUtilities.invokeAndWait( cancelled::cancelSelection );
			JFileChooser chooser = openDialog();
			File folder = new File( System.getProperty("user.dir"), "ChucK" );
			SwingUtilities.invokeAndWait( () -> { chooser.setSelectedFile(folder); chooser.approveSelection(); } );
			JFileChooser again = openDialog();
			SwingUtilities.invokeAndWait( again::cancelSelection );
			JFileChooser next = openDialog();
			File other = folder.getParentFile();
			SwingUtilities.invokeAndWait( () -> { next.setSelectedFile(other); next.approveSelection(); } );
			await( () -> sent.contains( other.toString() ) );
			// Exactly two paths in approval order show that both cancels sent nothing.
			assertEquals( List.of( folder.toString(), other.toString() ), sent );
		} finally {
			// The port is released even when an assertion fails.
			receiver.stopListening();
			receiver.close();
		}
	}

	@Test
	public void audioDeviceClearsKeysAndRestartsEngine() throws Exception {
		String[] devices = AudioProbe.probe();
		assertTrue( devices.length > 1 );
		for ( int menu = 0; menu < 2; menu++ ) {
			assertEquals( devices.length, audio(menu).getItemCount() );
			for ( int i = 0; i < devices.length; i++ ) {
				// Item names are "dac" or "adc", then the index and ": ", then the probed name,
				// such as "dac0: default".
				assertEquals( (menu == 0 ? "dac" : "adc") + i + ": " + devices[i], audio(menu).getItem(i).getText() );
			}
			assertTrue( audio(menu).getItem(0).isSelected() );
		}
		send( "record", 6 );
		await( "m", "m_red" );
		// Changing the device clears m's red state and resets the mode key "1" to green.
		pick( audio(0), 1, "--dac1 --adc0 --srate44100 --bufsize512" );
		assertEquals( "m", icon("m") );
		assertEquals( "1_green", icon("1") );
		pick( audio(1), 2, "--dac1 --adc2 --srate44100 --bufsize512" );
		pick( audio(0), 0, "--dac0 --adc2 --srate44100 --bufsize512" );
		// Both devices return to 0 so later tests see the startup flags.
		pick( audio(1), 0, "--dac0 --adc0 --srate44100 --bufsize512" );
	}

	@Test
	public void bufferSizeRestartsEngine() throws Exception {
		JMenu buf = audio(2);
		String sizes = "";
		for ( int i = 0; i < buf.getItemCount(); i++ ) sizes += buf.getItem(i).getText() + " ";
		assertEquals( "128 256 512 1024 2048 4096 ", sizes );
		// Item 2, 512, is selected at start and matches --bufsize512.
		assertTrue( buf.getItem(2).isSelected() );
		pick( buf, 5, "--dac0 --adc0 --srate44100 --bufsize4096" );
		pick( buf, 2, "--dac0 --adc0 --srate44100 --bufsize512" );
	}

	@Test
	public void aboutShowsTitleCopyrightAndLicence() throws Exception {
		// The dialog is looked up by its title and disposed once its text has been checked. If no
		// match is showing, the test fails.
		SwingUtilities.invokeAndWait( () -> About.show( frame, "0.54" ) );
		for ( Window w : Window.getWindows() ) {
			if ( w.isShowing() && w instanceof JDialog && ((JDialog) w).getTitle().equals("Sampler v0.54") ) {
				String text = ((JTextPane) ((JDialog) w).getContentPane().getComponent(0)).getText();
				assertTrue( text.startsWith("\nSampler v0.54\n\nCopyright © 2012") );
				assertTrue( text.contains("GNU General Public License as published") );
				w.dispose();
				return;
			}
		}
		fail( "no About dialog" );
	}

}
