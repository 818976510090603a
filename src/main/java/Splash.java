/*
 * Shows the keyboard picture in a borderless window over the given frame, and closes it after the
 * given number of milliseconds without blocking the caller.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.Timer;

public class Splash extends JWindow implements ActionListener {

	public Splash( JFrame frame, int millis ) {

		super( frame );

		getContentPane().add( new JLabel( new ImageIcon( ClassLoader.getSystemResource("img/keyboard.png") ) ) );
		pack();
		setLocationRelativeTo( frame );
		setVisible( true );

		Timer timer = new Timer( millis, this );
		timer.setRepeats( false );
		timer.start();

	}

	public void actionPerformed( ActionEvent ae ) {
		dispose();
	}

}
