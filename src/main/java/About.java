import java.awt.Color;
import java.awt.FlowLayout;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

public class About {

    private static String TITLE = "Sampler ";
    
    public static void show( JFrame parent_frame, String version ) {
	
	// With version "0.54" the title reads "Sampler v0.54"; a null version is rendered as "vnull"
	// by string concatenation.
	String title = About.TITLE + "v" + version;

	JTextPane  pane  = new JTextPane();
	pane.setEditable( false );
	JDialog dialog = new JDialog( parent_frame, title );

	dialog.setBackground( Color.white );

	Document doc     = pane.getDocument();

	// Text strings and the style used for each of them

	String s[] 	     = {
		"\n"+title+"\n\n",
		"Copyright © 2012, 2011, 2010, 2009 Jane Doe <jane.doe@mail.example>.\n\n",
		"This program is free software; you can redistribute it and/or modify\n" + 
		"it under the terms of the GNU General Public License as published by\n" + 
		"the Free Software Foundation; either version 2 of the License, or\n" + 
		"(at your option) any later version.\n\n" +  
		"This program is distributed in the hope that it will be useful,\n" +   
		"but WITHOUT ANY WARRANTY; without even the implied warranty of\n" +  
		"MERCHANTABILITY or FITNESS FOR A PARTICULAR PURPOSE.  See the\n" +    
		"GNU General Public License for more details.\n" +                     
		"You should have received a copy of the GNU General Public License\n" +
		"along with this program; if not, write to the Free Software\n" +      
		"Foundation, Inc., 59 Temple Place, Suite 330, Boston, MA  02111-1307  USA"
	};
	// Only the first three names are used, because the insert loop is bounded by the length of s;
	// sty must have at least as many entries as s.
	String  sty[]    = { "bold", "regular", "italic", "regular", "regular", "regular", "regular" };

	Style   def      = StyleContext.getDefaultStyleContext().getStyle(StyleContext.DEFAULT_STYLE);
	Style   reg      = pane.addStyle( "regular", def );
	// Setting the family after "regular" was created still reaches it, since a style resolves
	// missing attributes through its parent at lookup time.
	StyleConstants.setFontFamily( def, "SansSerif" );

	// Bold and italic derive from regular, so they inherit the font family and differ only in the
	// one flag set below.
	Style   s_bold   = pane.addStyle( "bold", reg );
	Style   s_italic = pane.addStyle( "italic", reg );
	StyleConstants.setBold( s_bold, true );
	StyleConstants.setItalic( s_italic, true );

	try {
	    for ( int i = 0; i < s.length; i++ ) {
		// Appending at the current length keeps the segments in array order, so the insert offset
		// is always valid.
		doc.insertString( doc.getLength(), s[i], pane.getStyle( sty[i] ) );
	    }
	} 
	catch (BadLocationException e) { System.out.println("Couldn't insert initial text.\n" + e); }

	// Add the text pane to the dialog.
	dialog.getContentPane().setLayout(new FlowLayout());
	dialog.getContentPane().setBackground( Color.white );
	pane.setSize(540, 340);
	dialog.getContentPane().add(pane);
	dialog.setSize(550, 345);
	dialog.setLocationRelativeTo( parent_frame );
	dialog.setVisible( true ) ;

	
    }
  
}
