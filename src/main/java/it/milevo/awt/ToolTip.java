/*
 * Window that shows multi-line text next to a component while the mouse is over it. The
 * constructor attaches a listener that places and shows the window when the pointer enters and
 * hides it when the pointer leaves. Each paint measures the lines and sizes the window to fit them
 * plus borders. Near the screen edges it moves the window back into view, then draws through an
 * offscreen image that is reused while the needed size stays within coeff of it.
 */
package it.milevo.awt;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

public class ToolTip extends Window{
  protected final static int DEFAULT_BORDER=7;
  // minimum ratio of the needed size to the buffer size for the buffer to be reused
  protected double coeff = 0.8;
  protected int topBorder = DEFAULT_BORDER;
  protected int leftBorder = DEFAULT_BORDER;
  protected int rightBorder = DEFAULT_BORDER;
  protected int bottomBorder = DEFAULT_BORDER;
  protected Component comp;
  protected Frame mainFrame;
  protected MouseListener tooltipMouseListener;
  protected String text;
  int showCount;
  protected Image buffImg;
  public ToolTip(Component comp) {
    // Creates a new Frame as owner for callers that have none.
    this(new Frame(), comp);
  }
  public ToolTip(Frame mainFrame,Component comp) {
    super(mainFrame);
    setBackground(new Color(255,255,225));
    showCount = 0;
    this.comp = comp;
    this.mainFrame = mainFrame;
    tooltipMouseListener = new MouseAdapter(){
      public void mousePressed(MouseEvent e) {
      }
      public void mouseEntered(MouseEvent e){
        // Only a hidden tooltip is repositioned, so entering while it is still showing keeps its
        // place.
        if(!ToolTip.this.isVisible()){
          updateToolTip(e.getX(),e.getY());
          showCount ++;
        }
        show();
      }
      public void mouseExited(MouseEvent e){
        hide();
      }
    };
    comp.addMouseListener(tooltipMouseListener);
  }

  public MouseListener getTooltipMouseListener() {
    return tooltipMouseListener;
  }

  public void setText(String text) {
    this.text = text;
    if(isVisible())
      repaint();
  }
  
  public String getText() {
    // Replaces a null text with "" in the field itself, not just in the return value.
    if(text==null)
      text = "";
    return text;
  }
  public String getTextManagingAscii() {
    if(text==null)
      text = "";
    // Each "&#" followed by three digits and ';' becomes that character code, e.g. "&#065;"
    // becomes char 65. Any other "&#" is dropped, so every pass removes at least one. The result
    // replaces the stored text.
    while(text.indexOf("&#")>=0){
      // Six characters are needed from "&#", with ';' at the sixth. "&#65;" has ';' at offset 4,
      // so only "&#" is dropped, leaving "65;".
      if(text.length()>=text.indexOf("&#")+6&&text.charAt(text.indexOf("&#")+5)==';'){
        try{
          int asciiCode = (new Integer(text.substring(text.indexOf("&#")+2,text.indexOf("&#")+5))).intValue();
          // String.replace swaps every occurrence of this same entity in one pass.
          text = text.replace(text.substring(text.indexOf("&#"),text.indexOf("&#")+6),""+(char)asciiCode);
        }catch(Exception e){
          e.printStackTrace();
          text = text.replaceFirst("&#","");
        }
      }
      else
        text = text.replaceFirst("&#","");
    }
    
    return text;
  }
  
  protected void updateToolTip(int x,int y){
    // Stays 1x1 until the next paint works out the real size. It sits 10 pixels right of and below
    // the pointer, in screen coordinates.
    setSize(1,1);
    setLocation((int)comp.getLocationOnScreen().getX()+x+10,(int)comp.getLocationOnScreen().getY()+y+10);
  }
  public void paint(Graphics g) {
    update(g);
  }
  public void update(Graphics g) {
    update_0(g);
  }
  private void update_0(Graphics g) {
    String[] lines = getLines(getText());
    int width = 0;
    for(int i = 0;i<lines.length;i++){
      int width_0 = g.getFontMetrics().stringWidth(lines[i]);
      if(width_0>width)
        width = width_0;
    }
    width += leftBorder+rightBorder;
    int h = g.getFontMetrics().getHeight();
    // Line heights plus the top and bottom borders, minus 7; the same 7 lifts each baseline when
    // drawing. Three lines at 15 px with default borders give 45+7+7-7=52.
    int height = h*lines.length+topBorder+bottomBorder-7;
    int imgHeight = (buffImg==null?-1:buffImg.getHeight(this));
    int imgWidth = (buffImg==null?-1:buffImg.getWidth(this));
    if(width<1)
    	width = 1;
    if(height<1)
    	height = 1;
    // The buffer is reused when the needed size is no bigger than it and at least coeff of it on
    // both axes, and the window then takes the buffer's size. With coeff 0.8 and a 100x50 buffer,
    // a need of 85x45 reuses it, while 70x45 makes a new one.
    if(!(buffImg==null||height>imgHeight||height<coeff*imgHeight||width>imgWidth||width<coeff*imgWidth)){
      if(imgHeight>0)
        height = imgHeight;
      if(imgWidth>0)
        width = imgWidth;
      buffImg.getGraphics().clearRect(0,0,width-1,height-1);
    }
    else{
      if(buffImg!=null&&buffImg.getGraphics()!=null)
        buffImg.getGraphics().dispose();
      buffImg = createImage(width,height);
    }
    int newX = getX();
    int newY = getY();
    // Past the right edge, the window shifts left to end 10 px inside the screen. If its bottom
    // plus 30 passes the screen height, it flips above by its height plus 10.
    if(width+newX>Toolkit.getDefaultToolkit().getScreenSize().width)
      newX = Toolkit.getDefaultToolkit().getScreenSize().width-width-10;
    if(height+30+newY>Toolkit.getDefaultToolkit().getScreenSize().height)
      newY = newY-height-10;
    if(newX!=getX()||newY!=getY())
      setLocation(newX,newY);
      // Runs on every paint, not only after a move, setting the window to the measured size.
      setSize(width,height);

    Graphics buffG = buffImg.getGraphics();
    for(int i = 0;i<lines.length;i++)
      buffG.drawString(lines[i],leftBorder,topBorder + (i+1)*g.getFontMetrics().getHeight()-7);
    buffG.drawRect(0, 0, width-1, height-1);
    // Text and border are drawn on the buffer first, then copied to the window in one call.
    g.drawImage(buffImg,0,0,this);
  }
  public double getBuffDiffCoeff() {
    return coeff;
  }
  public void setBuffDiffCoeff(double coeff) {
    this.coeff = coeff;
  }
  protected String[] getLines(String dummy){
    // Splits on '\n'. Null gives {""}, and a trailing newline leaves an empty last entry.
    if(dummy==null)
      return new String [] {""};
    int count = 1;
    for(int i=0;i<dummy.length();i++)
      if(dummy.charAt(i)=='\n')
        count++;
    String [] result = new String [count];
    int lastPos = 0;
    for(int i=0,k=0;i<dummy.length();i++)
      if(dummy.charAt(i)=='\n'){
        result[k++] = dummy.substring(lastPos,i);
        lastPos = i+1;
      }
    result[result.length-1] = dummy.substring(lastPos,dummy.length());
    return result;
  }
  /**
   * Demo using the frame as both the owner and the watched component.
   */
  public static void main(String[] args) {
    Frame f = new Frame();
    f.setSize(200,50);
    ToolTip t = new ToolTip(f, f);
    t.setText("--------------\n-------------\n\n\n-----------------\n\n-------");
    f.show();
  }
}
