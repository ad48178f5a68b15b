import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CachedImage
{
  // Drawing statistics
  public static long totalDrawTime = 0, regionDrawTime = 0;
  public static int drawCount = 0;

  public static Vector cache;

  public int width;
  public int height;
  public Image image;
  public String key;

  static
  {
    initCache();
  }

  private CachedImage( String _key, int _width, int _height, Image _image )
  {
    key = _key;
    width = _width;
    height = _height;
    image = _image;
  }

  private static void initCache()
  {
    cache = new Vector();
  }

  private static CachedImage findByKey( String _key )
  {
    Enumeration e = cache.elements();

    synchronized( cache ) // LOCK
    {
      while( e.hasMoreElements() )
      {
        CachedImage currentCachedImage = (CachedImage)e.nextElement();

        // Keys match only on exact string equality, scanning the whole cache linearly.
        if( currentCachedImage.key.compareTo( _key ) == 0 )
        {
          return currentCachedImage;
        }
      }
    }

    return null;
  }

  public static Image getImage( String _key )
  {
    return load( _key ).image;
  }

  public static CachedImage load( String _key )
  {
    CachedImage cachedImage = findByKey( _key );

    if( cachedImage == null )
    {
      try
      {
        // Bumped on every cache miss, including misses whose image then fails to load.
        CheckersGame.tick++;
        int _width, _height;
        Image _image = Image.createImage( CheckersGame.resourcePath( _key ) + ".png" );
        _width = _image.getWidth();
        _height = _image.getHeight();

        cachedImage = new CachedImage( _key, _width, _height, _image );
        cache.addElement( cachedImage );
      }
      catch( Exception e )
      {
         // On failure nothing is cached and null is returned, so the next load of this key tries
         // the file again.
         e.printStackTrace();
      }
    }

    return (cachedImage);
  }

  public final void draw( Graphics g,
                    int x_src, int y_src,
                    int width, int height,
                    int transform,
                    int x_dest, int y_dest,
                    int anchor )
  {
    drawCount++;
    long timeBegin = System.currentTimeMillis();

    // The visibility test adds the translation so it compares screen coordinates; the anchor is
    // ignored, and a region just touching an edge still counts as visible.
    int dx = g.getTranslateX();
    int dy = g.getTranslateY();

    // Don't draw out of screen
    if ((x_dest + width + dx >= 0) &&
        (y_dest + height + dy >= 0) &&
        (y_dest + dy <= CheckersGame.screenHeight) &&
        (x_dest + dx <= CheckersGame.screenWidth) )
    {
      // totalDrawTime also covers the visibility test, regionDrawTime only drawRegion; both grow
      // only for drawn regions, while drawCount counts every call.
      long timeBeginRegion = System.currentTimeMillis();

      g.drawRegion( image, x_src, y_src, width, height, transform, x_dest, y_dest, anchor );

      long timeEnd = System.currentTimeMillis();

      // Measure time taking for drawing
      totalDrawTime += (timeEnd - timeBegin);
      regionDrawTime += (timeEnd - timeBeginRegion);
    }
  }
}
