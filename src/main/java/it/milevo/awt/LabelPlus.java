/*
 * AWT component that draws multi-line text and scales its font so the widest line and the summed
 * line heights fit a target box. That box is maxTextWidth/maxTextHeight when they are positive,
 * otherwise the component's current size. setText splits the text into textLines. paint refits the
 * font through calcFont when validFont is cleared (at construction and on each resize) or when
 * forced, then fills the background and draws each line with the chosen alignment. The setBounds
 * overrides keep the component within the fixed maxima.
 */
package it.milevo.awt;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

public class LabelPlus extends Component {
  private String text;
  private String [] textLines;
  int maxTextWidth;
  int maxTextHeight;
  final int MAX_FONT_SIZE=300;
  final int MIN_FONT_SIZE=1;
  int aligmentent;
  public void setAlignment(int aligmentent) {
    this.aligmentent = aligmentent;
  }
  public int getAlignment() {
    return aligmentent;
  }
  public LabelPlus() {
    this(null,0,0);
  }
  public LabelPlus(String text) {
    this(text, 0, 0);
  }
  public LabelPlus(String text,int maxTextWidth,int maxTextHeight) {
    this.maxTextWidth = maxTextWidth;
    this.maxTextHeight = maxTextHeight;
    setText(text);
    this.addComponentListener(new ComponentAdapter(){
      public void componentResized(ComponentEvent e) {
        validFont = false;
      }
    });
    setBackground(Color.white);
    setForeground(Color.black);
    invalidateFont();
  }
  /**
   * Cleared on resize. A non-forced paint sets it after fitting, so the font search does not rerun
   * on every repaint.
   */
  boolean validFont = false;
  private void invalidateFont(){
    validFont = false;
  }
  /**
   * Each axis steps the font size one point at a time from the starting size: upward if the text
   * is smaller than the target, downward if it is larger. It stops at the first size that crosses
   * the limit. Example: target width 100, text 80 wide at size 12, size 14 gives 98 and size 15
   * gives 104; the loop stops at i=15 and picks 14.
   */
  private Font calcFont(Graphics g,Font yoFont,String [] textLines){
    int widthFontSize = -1;
    int maxTextWidth = this.maxTextWidth;
    int maxTextHeight = this.maxTextHeight;
    if(maxTextWidth<=0)
      maxTextWidth = getSize().width;
    if(maxTextHeight<=0)
      maxTextHeight = getSize().height;
    if(yoFont==null)
      yoFont = g.getFont();
    if(maxTextWidth>0){
      int w = maxStringWidth(g,yoFont,textLines);
      if(w!=maxTextWidth){
        int increment = (maxTextWidth>w?+1:-1);
        for(int i = yoFont.getSize();i>1&&i<MAX_FONT_SIZE;i+=increment){
          Font f0=new Font(yoFont.getName(), yoFont.getStyle(), i);
          int w0 = maxStringWidth(g,f0,textLines);
          if(w<maxTextWidth&&w0>maxTextWidth){
            widthFontSize = i-1;
            break;
          }
          else if(w>maxTextWidth&&w0<=maxTextWidth){
            widthFontSize = i;
            break;
          }
        }
        // The search ran out of sizes without crossing the limit, so it falls back to
        // MIN_FONT_SIZE going down or MAX_FONT_SIZE going up.
        if(widthFontSize<0&&increment<0)
          widthFontSize = MIN_FONT_SIZE;
        else if(widthFontSize<0&&increment>0)
          widthFontSize = MAX_FONT_SIZE;
      }
      else {
        widthFontSize = yoFont.getSize();
      }
    }
    int heightFontSize = -1;
    if(maxTextHeight>0){
      int h = maxStringHeight(g,yoFont,textLines);
      if(h!=maxTextHeight){
        int increment = (maxTextHeight>h?+1:-1);
        for(int i = yoFont.getSize();i>1&&i<MAX_FONT_SIZE;i+=increment){
          Font f0=new Font(yoFont.getName(), yoFont.getStyle(), i);
          int h0 = maxStringHeight(g,f0, textLines);
          if(h<maxTextHeight&&h0>maxTextHeight){
            heightFontSize = i-1;
            break;
          }
          else if(h>maxTextHeight&&h0<=maxTextHeight){
            heightFontSize = i;
            break;
          }
        }
        if(heightFontSize<0&&increment<0)
          heightFontSize = MIN_FONT_SIZE;
        else if(heightFontSize<0&&increment>0)
          heightFontSize = MAX_FONT_SIZE;
      }
      else {
        heightFontSize = yoFont.getSize();
      }
    }
    // The starting font is kept when neither axis had a positive target, or when both axes landed
    // on its own size. Otherwise the smaller of the two computed sizes is used.
    if((heightFontSize<=0&&widthFontSize<=0)||(heightFontSize==widthFontSize&&widthFontSize==yoFont.getSize()))
      return yoFont;
    else
      return new Font(yoFont.getName(), yoFont.getStyle(), (heightFontSize<widthFontSize?heightFontSize:widthFontSize));
  }
  /**
   * Returns the pixel width of the widest line, or 0 for null text.
   */
  private int maxStringWidth(Graphics g,Font font,String [] textLines){
    int w = 0;
    if(textLines==null)
      return 0;
    for(int i = 0;i<textLines.length;i++){
      int w0 = 0;
      if(font == null)
        w0 = g.getFontMetrics().stringWidth(textLines[i]);
      else
        w0 = g.getFontMetrics(font).stringWidth(textLines[i]);
      if(w0>w)
        w = w0;
    }
    return w;
  }
  private int maxStringHeight(Graphics g,Font font,String [] textLines){
    if(textLines==null)
      return 0;
    // One font line height per line, so two lines at height 15 need 30 pixels.
    return g.getFontMetrics(font).getHeight()*textLines.length;
  }
  /**
   * Splits on '\n' into one entry more than the number of newlines: "a\nb" gives {"a","b"} and ""
   * gives {""}. validFont is not touched, so new text is refitted on the next resize or forced
   * paint.
   */
  public void setText(String text) {
    this.text = text;
    if(text==null)
      textLines = null;
    else {
      char buf[] = text.toCharArray();
      int count = 1;
      for(int i = 0;i<buf.length;i++)
        if(buf[i]=='\n')
          count++;
      textLines = new String [count]; 
      if(buf.length==0)
        textLines[0] = "";
      int pos = 0;
      int j = 0;
      for(int i = 0;i<buf.length;i++){
        if(buf[i]=='\n'){
          textLines[j++] = new String(buf,pos,i-pos);
          pos = i + 1;
        }
        // The last character closes the final line. When that character is the newline itself the
        // length is zero, so "a\n" yields {"a",""}.
        if(i==buf.length-1)
          textLines[j] = new String(buf,pos,i-pos+1);
      }
    }
  }
  public String getText() {
    return text;
  }
  public void paint(Graphics g) {
    paint(g,false,false);
  }
  public void paint(Graphics g,boolean forceCalc,boolean disableBackClearing) {
    g.getFontMetrics();
    // A forced fit leaves validFont as it was, so a one-off paint such as CursorUtil's does not
    // mark the cached font valid.
    if(!validFont||forceCalc){
      Font goodFont = calcFont(g,getFont(),textLines);
      if(!forceCalc)
        validFont = true;
      // Storing the fitted font on the component makes the next calcFont start its search from it.
      setFont(goodFont);
      g.setFont(goodFont);
    }
    if(textLines!=null){
      // The background fill and the alignment use the fixed maximum when set, otherwise the
      // component's size.
      int maxWidth = (maxTextWidth>0?maxTextWidth:getSize().width);
      int maxHeight = (maxTextHeight>0?maxTextHeight:getSize().height);
      
      g.setColor(getBackground());
      if(!disableBackClearing)
        g.fillRect(0,0,maxWidth,maxHeight);
      g.setColor(getForeground());
      for(int i = 0;i<textLines.length;i++){
        int leftPos = 0;
        // 1: centred, 2: right-aligned, anything else: left-aligned
        switch (aligmentent) {
        case 1:
          leftPos = (maxWidth-g.getFontMetrics().stringWidth(textLines[i]))/2;
          break;

        case 2:
          leftPos = (maxWidth-g.getFontMetrics().stringWidth(textLines[i]));
          break;
        default:
          leftPos = 0;
          break;
        }
        // The baseline of line i sits (i+1) line heights down, so the first line is not clipped at
        // the top.
        g.drawString(textLines[i],leftPos,g.getFontMetrics().getHeight()*(i+1));
      }
    }
  }
  /**
   * Goes straight to paint, which does its own background fill.
   */
  public void update(Graphics g) {
    paint(g);
  }

  public Dimension getPreferredSize() {
    // Each positive maximum replaces the matching dimension of the superclass's preferred size.
    if(maxTextWidth<=0&&maxTextHeight<=0)
      return super.getPreferredSize();
    return new Dimension((maxTextWidth>0?maxTextWidth:super.getPreferredSize().width),
        (maxTextHeight>0?maxTextHeight:super.getPreferredSize().height));
  }
  
  public void setBounds(int x, int y, int width, int height) {
    // A positive maximum caps the size: with maxTextWidth 80, a width of 120 becomes 80.
    if(width>maxTextWidth&&maxTextWidth>0)
      width = maxTextWidth;
    if(height>maxTextHeight&&maxTextHeight>0)
      height = maxTextHeight;
    super.setBounds(x, y, width, height);
  }
  public void setBounds(Rectangle r) {
    // Works on a copy so the caller's Rectangle is not changed.
    Rectangle r2 = new Rectangle(r.x,r.y,r.width,r.height);
    if(r2.width>maxTextWidth&&maxTextWidth>0)
      r2.width = maxTextWidth;
    if(r2.height>maxTextHeight&&maxTextHeight>0)
      r2.height = maxTextHeight;
    super.setBounds(r2);
  }
  public static void main(String[] args) {
    Window frame = new Frame();
    LabelPlus label = new LabelPlus("BAAAAU\nappaaa");
    label.setSize(100,100);
    
    frame.setBackground(Color.red);
    label.setBackground(Color.yellow);
    label.setAlignment(1);
    frame.add(label);
    frame.show();
    frame.setSize(500,500);
    frame.doLayout();
  }
}
