/*
 * Lets the player pick a country and a number from a bundled resource, or enter an amount, using
 * native forms and alerts shown over the game canvas. The canvas screen shows an info text and
 * soft keys. handleCommand opens a help dialog (63), the amount form (71) or the country form
 * (101). The country form loads country.txt into helpText, which lookupValue searches by key, and
 * itemStateChanged rebuilds the number choice for each country. commandAction confirms a choice
 * through an alert and MessageSender, or checks an amount against the army balance and sends it in
 * a packet.
 */
package garmelix.screen;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;

import garmelix.FontTools;
import garmelix.Main2;
import garmelix.MessageSender;
import garmelix.entity.BaseScreen;
import garmelix.entity.GameCanvas;
import garmelix.game.model.Player;
import garmelix.text.Strings;
import garmelix.transport.Link;
import garmelix.transport.protocol.Commands;
import garmelix.transport.protocol.Packet;

public final class CountryForm extends ItemScreen implements CommandListener, ItemStateListener
{
	/**
	 * Shared by both modes: case 71 or 101 builds the form, and it is set to null when the user
	 * leaves it.
	 */
	private Form form=null;
	/**
	 * numberGroup is rebuilt on each country change and is appended as item 2 of the country form,
	 * after the prompt text and countryGroup.
	 */
	private ChoiceGroup countryGroup=null, numberGroup=null;
	/**
	 * okCommand exists only while a real number is chosen, or in amount mode. backCommand serves
	 * both the form and its alerts.
	 */
	private Command okCommand=null, backCommand=null;
	private Alert alert=null;
	private TextField amountField=null;
	private String helpText;
	/**
	 * True while the amount form is open. commandAction then skips the choice groups, which that
	 * mode does not build.
	 */
	private boolean amountMode=false;
	CountryForm()
	{
		super((short)-10);
		title=Strings.get(181,null);
	}
	public CountryForm(String info)
	{
		super((short)-10);
		// The y position is cast to byte, so the header height plus 8 must stay below 128.
		createTextList((short)16,(byte)(FontTools.getImage(BarrakUnits.IMG_HEADER).getHeight()+8
		),(short)(GameCanvas.instance.getWidth()-32),(short)
		(GameCanvas.instance.getHeight()-FontTools.getImage(BarrakUnits.IMG_HEADER).getHeight()
		-SoftKeys.height
		-40),true
		);
		title=Strings.get(181,null);
		super.refreshScreen();
		textList.addText(info,BaseScreen.textColor,false,-1);
		// handleCommand acts on ids 63, 71 and 101. setLabel pairs text 233 with key 63 and text
		// 83 with key 71.
		softKeys=new SoftKeys(null,new byte[]
		{
			51,55,95,101,71,63
		},null
		);
		softKeys.setLabel((short)233,(byte)63);
		softKeys.setLabel((short)83,(byte)71);
	}
	protected final boolean confirm()
	{
		// Confirming closes this screen on the canvas and reports the key as consumed.
		GameCanvas.instance.closeScreen();
		return true;
	};
	public final void refreshScreen()
	{
		super.refreshScreen();
	};
	public final void paint(Graphics g) 
	{
		super.paint(g);
		textList.paint(g,(byte)0);
		softKeys.paint(g);
	};
	// The screen has no items and no overlay: the keys other than the soft keys do nothing.
	protected final void handleKey(int key)
	{
	};
	protected final void onPointerDragged(int x, int y)
	{
	};
	protected final void onPointerReleased(int x, int y)
	{
	};
	protected final void onPointerPressed(int x, int y)
	{
	};
	// Returns the text after "key:" up to the next CRLF in the loaded help text.
	private String lookupValue(String key, String defaultValue) 
	{
		String result;
		final String searchKey=key+":";
		if(helpText==null)
		{
			return defaultValue;
		}
		if(helpText.indexOf(searchKey)<0)
		{
			return defaultValue;
		}
		// Only the first occurrence of the key and colon is used. For helpText "count:
		// 3\r\nname1:X", lookupValue("count","0") returns " 3", keeping the space, so numeric
		// callers trim before parsing.
		int startIndex=helpText.indexOf(searchKey)+searchKey.length();
		// The loop stops one character early so charAt(i+1) stays in range. Without a CRLF after
		// the key, the rest of the text is returned below.
		for(int i=startIndex; i<helpText.length()-1; ++i)
		{
			if(helpText.charAt(i)=='\r'&&helpText.charAt(i+1)=='\n')
			{
				result=helpText.substring(helpText.indexOf(searchKey)+searchKey.length(),i);
				return result;
			}
		}
		result=helpText.substring(helpText.indexOf(searchKey)+searchKey.length());
		return result;
	}
	public final void itemStateChanged(Item item)
	{
		if(item==countryGroup)
		{
			// Item 0 is the prompt text and item 1 is countryGroup, so a third item is the
			// previous number group.
			if(form.size()>=3)
			{
				form.delete(2);
				// The OK of the dropped group goes with it: no number of the new one is chosen yet.
				if(okCommand!=null)
				{
					form.removeCommand(okCommand);
					okCommand=null;
				}
			}
			int countryIndex=countryGroup.getSelectedIndex();
			short count=0;
			// Country index 0 reads "numCount1". A missing key yields "0", and a non-numeric value
			// throws NumberFormatException.
			count=Short.parseShort(lookupValue("numCount"+(countryIndex+1),"0").trim()
			);
			if(count>0)
			{
				numberGroup=new ChoiceGroup(Strings.get(214, null),Choice.POPUP);
				// The blank first entry stands for no choice; only an index above 0 adds the OK
				// command.
				numberGroup.append("",null);
				String info="", name="", number="", moneyName="",endOfWord="";
				moneyName=lookupValue("moneyName"+(countryIndex+1),"");
				for(short i=0; i<count; ++i)
				{
					endOfWord=" ";
					// Keys join the two numbers without a separator: country 1, entry 2 reads
					// "num12".
					name=lookupValue("num"+(countryIndex+1)+(i+1),"");
					if(!name.equals(""))
					{
						// An entry "A B C" is split so that number becomes B and name becomes C.
						// The shown line is then "C <text 230> (B <money name>)".
						number=name.substring(name.indexOf(" ")+1,name.length());
						name=number.substring(number.indexOf(" ")+1,number.length()
						);
						number=number.substring(0,number.indexOf(endOfWord));
						info="";
						info=name+" "+Strings.get(230, null)+" ("+number+" "+moneyName+")";
						numberGroup.append(info,null);
					}
				}
				form.append(numberGroup);
			}
			else
			{
				// With no numbers for the country, a warning alert is shown and the old group and
				// its OK are dropped. The alert's back command returns to the form.
				alert=new Alert(Strings.get(135, null),Strings.get(216, null),null,AlertType.WARNING
				);
				alert.addCommand(backCommand);
				alert.setCommandListener(this);
				alert.setTimeout(Alert.FOREVER);
				Display.getDisplay(Main2.instance).setCurrent(alert);
				if(numberGroup!=null)
				{
					if(okCommand!=null)
					{
						form.removeCommand(okCommand);
						okCommand=null;
					}
					numberGroup=null;
				}
			}
		}
		else if(item==numberGroup)
		{
			int numberIndex=numberGroup.getSelectedIndex();
			// Recreating the command keeps a single OK on the form whichever real entry is chosen.
			if(numberIndex>0)
			{
				if(okCommand!=null)
				{
					form.removeCommand(okCommand);
					okCommand=null;
				}
				okCommand=new Command(Strings.get(215, null),Command.OK,0);
				form.addCommand(okCommand);
			}
			else
			{
				if(okCommand!=null)
				{
					form.removeCommand(okCommand);
					okCommand=null;
				}
			}
		}
	}
	public final void commandAction(Command cmd, Displayable disp)
	{
		// Leaving the form returns to the canvas and drops all form state, so the next case 71 or
		// 101 starts fresh.
		if(cmd==backCommand&&disp==form)
		{
			Display.getDisplay(Main2.instance).setCurrent(GameCanvas.instance
			);
			countryGroup=null;
			numberGroup=null;
			okCommand=null;
			backCommand=null;
			helpText=null;
			form=null;
			return;
		}
		else if(cmd==backCommand&&disp==alert)
		{
			// Back on an alert returns to the form with its current choices.
			Display.getDisplay(Main2.instance).setCurrent(form);
			alert=null;
			return;
		}
		int numberIndex=0;
		// The groups do not exist in amount mode, so their indices are read only outside it.
		if(!amountMode)
		{
			numberIndex=numberGroup.getSelectedIndex();
		}
		int countryIndex=0;
		if(!amountMode)
		{
			// countryIndex is made 1-based to match the keys. Because of the blank first entry,
			// numberIndex is already 1-based, so country 1's first entry reads "num11".
			countryIndex=countryGroup.getSelectedIndex()+1;
		}
		String name="", number="", value="", moneyName="", info="",amountText="";
		if(cmd==okCommand&&disp==form)
		{
			if(!amountMode)
			{
				value=lookupValue("num"+countryIndex+numberIndex,"");
				moneyName=lookupValue("moneyName"+countryIndex,"");
				// Here an entry "A B C" is split differently: number is A, name is B, and the
				// rest, C, becomes the amount text. All three fill text 180 for the confirmation
				// alert.
				number=value.substring(0,value.indexOf(" "));
				value=value.substring(value.indexOf(" ")+1,value.length());
				name=value.substring(0,value.indexOf(" "));
				value=value.substring(value.indexOf(" ")+1,value.length());
				amountText=value;
				info="";
				info=Strings.get(180,new String[]
				{
					number,name,moneyName,amountText
				}
				);
				alert=new Alert(Strings.get(135, null),info,null,AlertType.CONFIRMATION
				);
				alert.setTimeout(Alert.FOREVER);
				alert.addCommand(backCommand);
				// The alert carries both commands; its OK reaches the branch below with disp equal
				// to the alert.
				alert.addCommand(okCommand);
				alert.setCommandListener(this);
				Display.getDisplay(Main2.instance).setCurrent(alert);
			}
			else
			{
				amountText=amountField.getString();
				// An empty field, a minus sign or a value beyond the int range (the NUMERIC field
				// takes up to 15 characters) leaves the form open.
				if(amountText.trim().equals("")||amountText.startsWith("-"))
				{
					return;
				}
				number=amountText;
				int packetValue;
				try
				{
					packetValue=Integer.parseInt(number);
				}catch(NumberFormatException exception)
				{
					return;
				}
				// A balance below the amount shows an alert with only a back command, and nothing
				// is sent. With a balance of 50, an amount of 80 alerts and an amount of 50 is
				// sent.
				if(Player.Army.getBalance()<packetValue
				)
				{
					alert=new Alert(Strings.get(135, null),Strings.get(229, null),null,AlertType.CONFIRMATION
					);
					alert.setTimeout(Alert.FOREVER);
					alert.addCommand(backCommand);
					alert.setCommandListener(this);
					Display.getDisplay(Main2.instance).setCurrent(alert);
				}
				else
				{
					try
					{
						// The packet carries only the amount as an int. After the send, or after a
						// logged failure, the form closes as if back were chosen.
						Packet packet=new Packet(Commands.codes[77]);
						packet.writeInt(packetValue);
						Link.instance.sendCommand(packet);
					}catch(Exception exception)
					{
						Link.logException(exception);
					}
					commandAction(backCommand,form);
				}
			}
			return;
		}
		else if(cmd==okCommand&&disp==alert)
		{
			value=lookupValue("num"+countryIndex+numberIndex,"");
			// Only the first token of the chosen entry is used, as the destination given to
			// MessageSender with text 178 followed by the army id.
			number=value.substring(0,value.indexOf(" "));
			value=Strings.get(178,null)+Player.Army.id;
			// Nothing is sent while MessageSender.status() returns 0; the form closes either way.
			if(MessageSender.status()!=0)
			{
				new MessageSender(number,value);
			}
			commandAction(backCommand,form);
			return;
		}
	}
	public final boolean handleCommand(Command2 command)
	{
		try
		{
		switch((byte)command.id)
		{
			case 63:
			{
				CountryHelpAction cmd=new CountryHelpAction(this);
				GameCanvas.showDialog("",Strings.get(234, null),"",cmd );
				return true;
			}
			case 71:
			{
				// Amount mode uses a form with the hint text, a 15-character numeric field, and OK
				// and back commands.
				amountMode=true;
				form=new Form(Strings.get(83, null));
				okCommand=new Command(Strings.get(83, null),Command.OK,0);
				backCommand=new Command(Strings.get(34, null),Command.OK,0);
				form.append(Strings.get(232,new String[]
				{
					String.valueOf(FontTools.amountHint)
				}
				));
				amountField=new TextField(Strings.get(83,null),"",15,TextField.NUMERIC
				);
				form.append(amountField);
				form.addCommand(okCommand);
				form.addCommand(backCommand);
				form.setCommandListener(this);
				Display.getDisplay(Main2.instance).setCurrent(form);
				return true;
			}
			case 101:
			{
				amountMode=false;
				form=new Form(Strings.get(212, null));
				form.append(Strings.get(231, null));
				// Choice changes on the form are reported to itemStateChanged.
				form.setItemStateListener(this);
				InputStream is;
				byte[] buffer;
				is=Main2.instance.getClass().getResourceAsStream("/garmelix/help/country.txt"
				);
				// Read to its end: available() need not be the resource's size.
				ByteArrayOutputStream read=new ByteArrayOutputStream();
				for(int b=is.read(); b!=-1; b=is.read())
				{
					read.write(b);
				}
				buffer=read.toByteArray();
				is.close();
				// Read failures and decoding errors pass out of handleCommand through rethrow.
				helpText=new String(buffer,"UTF-8");
				short count=0;
				// The "count" key gives the number of countries. Each one is read from "name1",
				// "name2" and so on, and a missing name shows as "0".
				count=Short.parseShort(lookupValue("count","0").trim());
				countryGroup=new ChoiceGroup(Strings.get(213, null),Choice.POPUP);
				for(short i=0; i<count; ++i)
				{
					countryGroup.append(lookupValue("name"+(i+1),"0"),null);
				}
				form.append(countryGroup);
				backCommand=new Command(Strings.get(34, null),Command.OK,0);
				form.addCommand(backCommand);
				form.setCommandListener(this);
				Display.getDisplay(Main2.instance).setCurrent(form);
				// Called directly so the number group of the first country is built before the
				// user changes anything.
				itemStateChanged(countryGroup);
				return true;
			}
			default:
			{
				return super.handleCommand(command);
			}
		}
		}catch(Throwable undeclared)
		{
			// rethrow never returns; the throw keyword only lets the method compile without a
			// return value.
			throw rethrow(undeclared);
		}
	};
	// Lets the checked exceptions of the resource read pass without a throws clause.
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		// The cast to the type parameter is unchecked and erased, so the original throwable is
		// thrown unchanged, checked or not.
		throw (T)thrown;
	};
};
