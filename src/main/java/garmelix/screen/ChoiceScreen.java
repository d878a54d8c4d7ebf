/*
 * Shows a titled choice screen in one of two modes set by the constructor: -108 shows a scrolling
 * help text, and -109 shows a centered list of labels, each tied to an int value. handleCommand
 * stores a command whose low byte is 30 as the pending request. The next paint then either opens a
 * native form of text fields built from the request's field labels or shows a dialog with its
 * prompt. A confirmed form, or a request with neither prompt nor fields, reaches submitInput,
 * which sends a Packet through Link and resets the request state shared by paint, the command
 * handlers and reset.
 */
package garmelix.screen;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import garmelix.FontTools;
import garmelix.Main2;
import garmelix.entity.BaseScreen;
import garmelix.entity.GameCanvas;
import garmelix.entity.ItemList;
import garmelix.text.Strings;
import garmelix.transport.Link;
import garmelix.transport.protocol.Packet;

public final class ChoiceScreen extends BarrakUnits implements CommandListener
{	
	/**
	 * The pending request; it is null when there is none, and reset sets it back to null after a
	 * send or a cancel.
	 */
	private Command2 request;
	/**
	 * hasFields and hasPrompt say what the request still needs. paint consumes hasFields once,
	 * when it builds the form. busy keeps the prompt dialog from being created again on every
	 * repaint.
	 */
	private boolean hasPrompt=false,hasFields=false,busy=false;
	/**
	 * Built by paint with one 100-character ANY field per label, then read by commandAction,
	 * submitInput and the prompt formatting.
	 */
	private TextField[] inputFields;
	private Form inputForm;
	private Command cancelCommand,confirmCommand;
	/**
	 * Kept between 0 and items.length-1 by handleKey; it indexes both items and values.
	 */
	private byte selectedIndex;
	/**
	 * items and values are parallel: the label at index i selects values[i].
	 */
	private String[] items;
	private int[] values;
	public ChoiceScreen(String title, String prompt, String help) 
	{
		screenType=-108;
		BaseScreen.headline=title;
		super.title=prompt;
		// The list starts 16 px in and 8 px below the header image, and leaves 22 px plus the
		// soft-key bar free. With a 40-px header on a 240x320 canvas and a 30-px bar, it is 210
		// wide and 228 high.
		textList=new ItemList(
		(short)16,
		(short)(FontTools.getImage(IMG_HEADER).getHeight()+8),
		(short)(GameCanvas.instance.getWidth()-30),
		(short)(GameCanvas.instance.getHeight()-
		FontTools.getImage(IMG_HEADER).getHeight()
		-22
		-SoftKeys.height),false,false,true
		);
		textList.addText(help,BaseScreen.textColor,false,-1);
		softKeys=new SoftKeys();
	};
	public ChoiceScreen(String title, String prompt, String[] items, int[] values) 
	{
		// This constructor creates no text list, only the value list drawn by paint.
		screenType=-109;
		BaseScreen.headline=title;
		super.title=prompt;
		this.items=items;
		this.values=values;
		// The first item starts selected, so currentValue returns values[0] until the user moves.
		this.selectedIndex=0;
		softKeys=new SoftKeys();
	};
	public final void paint(Graphics g) 
	{
		synchronized(this)
		{
			// Soft keys are refreshed on each paint, so the bar drawn below reflects the current
			// value.
			updateSoftKeys();
			super.paint(g);
			short y=0;
			switch(screenType)
			{
				case -109:
				{
					// If select.png is not found the selector is null, and the list is drawn
					// without a highlight.
					Image selector = FontTools.getImage(FontTools.findImage("select.png"));
					// The first row starts 10 px below the header, and each row moves down by the
					// font height plus 2. With a 40-px header and a 14-px font, rows sit at 50, 66
					// and 82.
					y=(short)(FontTools.getImage(IMG_HEADER).getHeight()
					+6+4);
					for(byte i=0; i<items.length; ++i)
					{
						if(i==selectedIndex&&selector!=null)
						{
							// The highlight is drawn before the label, so the text stays on top of
							// it.
							GameCanvas.drawRegion(g,selector,0,0,selector.getWidth(),selector.getHeight(),0,
							(GameCanvas.instance.getWidth()-selector.getWidth())/2,
							y,0
							);
						}
						short width=(short)BaseScreen.menuFont.stringWidth(items[i]);
						BaseScreen.menuFont.drawString(g,items[i],
						(GameCanvas.instance.getWidth()-width)/2,
						y,0);
						y+=BaseScreen.menuFont.height+2;
					}
					break;
				}
				case -108:
				{
					textList.paint(g,(byte)0);
					break;
				}
			}
			softKeys.paint(g);
			// Request handling runs inside paint, so the form or dialog opens on the first repaint
			// after handleCommand stores the request.
			if(request != null)
			{
				if(hasFields)
				{
					// Cleared first so that later paints do not rebuild the form while it is on
					// screen.
					hasFields=false;
					inputForm=new Form("");
					String[] labels=request.fieldLabels;
					inputFields=new TextField[labels.length];
					for(short i=0; i<labels.length; ++i)
					{
						inputFields[i]=new TextField(
						labels[i],"",100,TextField.ANY
						);
						inputForm.append(inputFields[i]);
					}
					cancelCommand=new Command(Strings.get(34,null),Command.CANCEL,0);
					confirmCommand=new Command("OK",Command.OK,0);
					inputForm.addCommand(cancelCommand);
					inputForm.addCommand(confirmCommand);
					inputForm.setCommandListener(this);
					// The form replaces the game canvas; its commands come back through
					// commandAction.
					Display.getDisplay(Main2.instance).setCurrent(inputForm);
				}
				else if(hasPrompt && !busy)
				{
					// Set before the dialog is shown so repaints while it is open do not create a
					// second one; reset clears it.
					busy=true;
					ChoicePromptAction action = new ChoicePromptAction(this);
					// In this case the prompt is a template that Strings.formatText fills with the
					// entered texts, in field order.
					if(request.usesFieldValues())
					{
						String[] entered=new String[inputFields.length];
						for(short i=0; i<inputFields.length; ++i)
						{
							entered[i]=inputFields[i].getString();
						}
						GameCanvas.showDialog(
						"",
						Strings.formatText(request.prompt,entered),
						"",action);
					}
					else
					{
						GameCanvas.showDialog("",
						request.prompt,
						"",action);
					}
				}
			}
		}
	};
	public final void updateSoftKeys()
	{
		// The first soft key is always shown, and the second only while currentValue is 0 or more.
		// For example, a -109 list whose selected value is -1 hides it.
		softKeys.setVisible(true,false);
		if(currentValue() >= 0)
		{
			softKeys.setVisible(true,true);
		}
	};
	protected final void onPointerPressed(int value1, int value2) 
	{
	};
	protected final void onPointerDragged(int value1, int value2) 
	{
	};
	protected final void onPointerReleased(int value1, int value2) 
	{
	};
	public final boolean handleCommand(Command2 command) 
	{
		// Only the low byte of the id picks the case, while submitInput reads flags from the high
		// byte. An id of 0x0400001E is command 30 with flag 4 set.
		switch((byte)command.id)
		{
			case 30:
			{
				if(command!=null)
				{
					// Clears any earlier request state before the new command is stored.
					reset();
					request=command;
					boolean hasRequest=false;
					if(request.prompt!=null)
					{
						hasPrompt=true;
						hasRequest=true;
					}
					if(request.fieldLabels!=null)
					{
						hasFields=true;
						hasRequest=true;
					}
					// A request with neither a prompt nor field labels is sent at once, without a
					// form or dialog.
					if(!hasRequest)
					{
						submitInput();
					}
				}
				return true;
			}
		}
		return super.handleCommand(command);
	};
	public void reset() 
	{
		request=null;
		hasPrompt=false;
		busy=false;
		inputForm=null;
		inputFields=null;
		cancelCommand=null;
		confirmCommand=null;
	};
	public final void commandAction(Command command, Displayable displayable)
	{
		// Commands are matched by identity against the two created in paint.
		if(cancelCommand == command)
		{
			reset();
			Display.getDisplay(Main2.
			instance).setCurrent(GameCanvas.instance);
			return;
		}
		if(confirmCommand == command)
		{
			// Confirm is ignored while any field is empty, so the form stays on screen until each
			// field has text.
			for(short i=0; i<inputFields.length; ++i)
			{
				if(inputFields[i].getString().equals(""))
				{
					return;
				}
			}
			Display.getDisplay(Main2.
			instance).setCurrent(GameCanvas.instance);
			// If isHandled returns true nothing is sent here, and the request stays stored for
			// later paints.
			if(!request.isHandled())
			{
				submitInput();
			}
		}
	};
	/**
	 * In -109 mode this is values[selectedIndex], in -108 mode the text list's selected value, and
	 * for any other screen type 0.
	 */
	private int currentValue() 
	{
		switch(screenType)
		{
			case -109:
			{
				return values[selectedIndex];
			}
			case -108:
			{
				return textList.selectedValue();
			}
		}
		return 0;
	};
	void submitInput() 
	{
		if(request == null)
		{
			return;
		}
		try
		{
			// Packet layout: the type, the 16-bit argument, then an int with the current value if
			// flag 4 is set, then one string per input field in form order.
			Packet packet=new Packet(request.packetType);
			packet.writeShort(request.argument);
			// flag 4 in the high byte of the id appends the selected value
			if(((request.id>>24)&4)
			==4
			)
			{
				packet.writeInt(currentValue());
			}
			// inputFields is null when the request had no field labels, so no strings are written
			// then.
			if(inputFields!=null&&inputFields.length>0)
			{
				for(short i=0; i<inputFields.length; ++i)
				{
					packet.writeString(inputFields[i].getString());
				}
			}
			Link.instance.sendCommand(packet);
			// Reset happens only after a send; on an exception the request stays stored and the
			// exception text is logged.
			reset();
		}catch(Exception exception)
		{
			Link.logMessage(""+exception
			);
		}
	};
	public final String getTitle()
	{
		return BaseScreen.headline;
	};
	protected final void handleKey(int keyCode) 
	{
		// Both the raw key code and its game action are compared, so a key mapped to DOWN also
		// moves the selection.
		if(keyCode == Canvas.DOWN 
		|| Canvas.DOWN==GameCanvas.instance.getGameAction(keyCode))
		{
			switch(screenType)
			{
				case -109:
				{
					// The selection stops at the last item instead of wrapping: with three items
					// it moves 0, 1, 2 and then stays at 2.
					if(selectedIndex<items.length-1)
					{
						++selectedIndex;
					}
					break;
				}
				case -108:
				{
					// In help mode the key only scrolls the text list.
					textList.scrollDown();
					return;
				}
				default:return;
			}
		}
		else if(keyCode == Canvas.UP
		|| Canvas.UP==GameCanvas.instance.getGameAction(keyCode))
		{
			switch(screenType)
			{
				case -109:
				{
					// The selection stops at the first item.
					if(selectedIndex>0)
					{
						--selectedIndex;
					}
					break;
				}
				case -108:
				{
					textList.scrollUp();
					return;
				}
				default:return;
			}
		}
	};
	public final void setMessage(String message)
	{
		// Takes the same lock as paint, so a repaint never draws the list between clear and
		// addText.
		synchronized(this)
		{
			textList.clear();
			textList.addText(message,BaseScreen.textColor,false,-1);
		}
	};
};
