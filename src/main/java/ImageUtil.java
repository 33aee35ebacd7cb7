/*
 * Provides static drawing, resource-loading, fixed-point math, random-number, rectangle-overlap,
 * image-scaling and frame/time throttling helpers for the game. The drawing helpers wrap the MIDP
 * Graphics calls, bump Game's draw counters and forward text to TextRenderer. drawNumber keeps its
 * working values in static fields, so all calls share them. Images come either one at a time
 * through CartoonData or in batches from a packed resource read by readPackage. The counter and
 * timer helpers keep state between calls in fixed static slots chosen by the caller's index.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageUtil {
	private static int imageWidth;
	private static int imageHeight;
	private static int cellWidth;
	private static int cellHeight;
	private static int digitCount;
	private static int digit;
	private static Random random = new Random();
	private static final short SINE_TABLE[] = 
	{ 
		0, 
		17, 
		35, 
		52, 
		70, 
		87, 
		105, 
		122, 
		139, 
		156, 
		174, 
		191, 
		208, 
		225, 
		242, 
		259, 
		276, 
		292, 
		309, 
		326, 
		342, 
		358, 
		375, 
		391, 
		407, 
		423, 
		438, 
		454, 
		469, 
		485, 
		500, 
		515, 
		530, 
		545, 
		559, 
		574, 
		588, 
		602, 
		616, 
		629, 
		643, 
		656, 
		669, 
		682, 
		695, 
		707, 
		719, 
		731, 
		743, 
		755, 
		766, 
		777, 
		788, 
		799, 
		809, 
		819, 
		829, 
		839, 
		848, 
		857, 
		866, 
		875, 
		883, 
		891, 
		899, 
		906, 
		914, 
		921, 
		927, 
		934, 
		940, 
		946, 
		951, 
		956, 
		961, 
		966, 
		970, 
		974, 
		978, 
		982, 
		985, 
		988, 
		990, 
		993, 
		995, 
		996, 
		997, 
		998, 
		999, 
		999, 
		1000
 	} ;


	/**
	 * Slots for everyNFrames; valid indexes are 0 to 9.
	 */
	private static final int COUNTERS = 10;
	private static final int counters[] = new int[COUNTERS];
	/**
	 * Slots for hasElapsed; valid indexes are 0 and 1, and a stored 0 means the timer is not
	 * running.
	 */
	private static final int TIMERS = 2;
	private static final long timers[] = new long[TIMERS];
	
	/**
	 * Counts the call in Game.drawCalls, then resets the clip to the full screen so a clip set by
	 * the caller does not carry over to later draws.
	 */
	public static final void drawRegion( Graphics g, Image src, int x_src, int y_src, int width, int height, int transform, int x_dest, int y_dest, int anchor )
	{
		Game.drawCalls++;
		
		g.drawRegion( src, x_src, y_src, width, height, transform, x_dest, y_dest, anchor );
		g.setClip( 0, 0, Game.screenWidth, Game.screenHeight );
	}

	public static final void setDrawColor( Graphics g, int color )
	{
		g.setColor( color );
		TextRenderer.setFill( color );
	}
	
	public static final void setAlpha( int amount, int maxAmount )
	{
		TextRenderer.setGradient( amount, 255 );
	}
	
	public static final void drawText( Graphics g, int border, String text, int x, int y, int anchor )
	{
		TextRenderer.drawText( g, 12, text, x, y, anchor );
	}
	
	public static final void drawTextStyled( Graphics g, int border, String text, int x, int y, int fillColor, int outlineColor, int anchor )
	{
		TextRenderer.setOutline( true, outlineColor );
		TextRenderer.setFill( fillColor );
		TextRenderer.drawText( g, 12, text, x, y, anchor );
		TextRenderer.setOutline( false, 0 );
	}
	
	/**
	 * A transform of 0 uses plain drawImage and counts in Game.imageDraws. Any other transform
	 * draws the whole image through drawRegion, which counts in Game.drawCalls instead.
	 */
	public static final void drawImageTransformed( Graphics g, Image src, int x_dest, int y_dest, int anchor, int transform )
	{
		if( transform == 0 )
		{
			Game.imageDraws++;
			
			g.drawImage( src, x_dest, y_dest, anchor );
		}
		else
		{
			ImageUtil.drawRegion( g, src, 0, 0, src.getWidth(), src.getHeight(), transform, x_dest, y_dest, anchor );
		}
	}

	public static final void drawImage( Graphics g, Image imagem, int x, int y, int anchor )
	{
		Game.imageDraws++;
		
		g.drawImage( imagem, x, y, anchor );
	}
	
	/**
	 * Draws a non-negative number from a strip of ten digit cells (eleven when two_lines is set),
	 * drawing the least significant digit first. A negative value draws nothing, zero draws one
	 * "0", and values of a million or more show only their low six digits. Anchors not handled by
	 * the switch draw nothing.
	 */
	public static final void drawNumber( Graphics g, Image imagem, int value, int x, int y, int gap, boolean two_lines, int anchor )
	{
		digitCount = ( value < 0 ? 0 : ( value < 10 ? 1 : ( value < 100 ? 2 : ( value < 1000 ? 3 : ( value < 10000 ? 4 : ( value < 100000 ? 5 : 6 ) ) ) ) ) );

		imageWidth = imagem.getWidth();
		imageHeight = cellHeight = imagem.getHeight();
		
		if( two_lines )
			cellWidth = imageWidth / 11;
		else 
			cellWidth = imageWidth / 10;
		
		switch( anchor )
		{
			case Graphics.HCENTER | Graphics.TOP:
			{
				// Moves x to the right edge of the whole number so the digits can be drawn
				// right-anchored, stepping left. With cellWidth 8, gap 2 and 3 digits the width is
				// 10*3-2 = 28, so x = 100 becomes 114 and the digits' right edges fall at 114, 104
				// and 94, leaving the number spanning 86 to 114.
				x = x + ( ( ( ( cellWidth + gap ) * digitCount ) - gap ) >> 1 );
				
				for( int i = 0 ; i < digitCount ; i++ ) 
				{
					digit = value % 10;
					
					ImageUtil.drawRegion( g, imagem, cellWidth * digit, 0, cellWidth, cellHeight, 0, x - ( cellWidth + gap ) * i, y, Graphics.RIGHT | Graphics.TOP );
					
					value = value / 10;
				}
			}
			break;
			
			case Graphics.LEFT | Graphics.VCENTER:
			case Graphics.LEFT | Graphics.TOP:
			case Graphics.LEFT | Graphics.BOTTOM:
			{
				for( int i = 0 ; i < digitCount ; i++ ) 
				{
					digit = value % 10;
					
					// The least significant digit (i = 0) goes in the rightmost slot, so with 3
					// digits it lands at x + 2*(cellWidth+gap) and the most significant digit
					// lands at x.
					ImageUtil.drawRegion( g, imagem, cellWidth * digit, 0, cellWidth, cellHeight, 0, x + ( cellWidth + gap ) * ( ( digitCount - 1 ) - i ), y, anchor );	
					
					value = value / 10;
				}
			}
			break;
			
			case Graphics.RIGHT | Graphics.BOTTOM:
			case Graphics.RIGHT | Graphics.VCENTER:
			case Graphics.RIGHT | Graphics.TOP:
			{
				for( int i = 0 ; i < digitCount ; i++ ) 
				{
					digit = value % 10;
					
					// For right anchors x is the right edge of the last digit, so each more
					// significant digit moves one cell plus gap further left.
					ImageUtil.drawRegion( g, imagem, cellWidth * digit, 0, cellWidth, cellHeight, 0, x - ( cellWidth + gap ) * i, y, anchor );	
					
					value = value / 10;
				}
			}
			break;
			
			case Graphics.VCENTER | Graphics.HCENTER:
			{
				x = x + ( ( ( ( cellWidth + gap ) * digitCount ) - gap ) >> 1 );
				
				for( int i = 0 ; i < digitCount ; i++ ) 
				{
					digit = value % 10;
					
					ImageUtil.drawRegion( g, imagem, cellWidth * digit, 0, cellWidth, cellHeight, 0, x - ( cellWidth + gap ) * i, y, Graphics.VCENTER | Graphics.RIGHT );
					
					value = value / 10;
				}
			}
			break;
			
			case Graphics.HCENTER | Graphics.BOTTOM:
			{
				x = x + ( ( ( ( cellWidth + gap ) * digitCount ) - gap ) >> 1 );
				
				for( int i = 0 ; i < digitCount ; i++ ) 
				{
					digit = value % 10;
					
					ImageUtil.drawRegion( g, imagem, cellWidth * digit, 0, cellWidth, cellHeight, 0, x - ( cellWidth + gap ) * i, y, Graphics.RIGHT | Graphics.BOTTOM );
					
					value = value / 10;
				}
			}
			break;
		}
	}

	public static final Image loadImage( String resourceNome )
	{
		return CartoonData.loadImage( "/" + resourceNome );
	}

	/**
	 * Returns null if any step fails, including a bad package header or a requested name the
	 * package lacks, because the resulting null byte array makes createImage throw.
	 */
	public static final Image[] loadImages( String pkgName, String[] arquivosName )
	{
		try
		{
			byte[][] pkg = ImageUtil.readPackage( pkgName, arquivosName );
			Image[] images = new Image[arquivosName.length];
			
			for( int i = 0 ; i < arquivosName.length ; i++ )
				images[i] = Image.createImage( pkg[i], 0, pkg[i].length );
			
			return images;
		}
		catch ( Exception ex )
		{
			return null;
		}
	}

	/**
	 * Reads a package resource laid out as the UTF tag "PKG0", an int entry count, then that many
	 * (UTF name, int length) index entries, then the file bytes in index order. The result is
	 * ordered like arquivosName. A requested name absent from the package stays null, and if the
	 * tag does not match the whole result is null.
	 */
	private static byte[][] readPackage( String src, String[] arquivosName )
	{
		final byte[][] files = new byte[ arquivosName.length ][];
		
		try
		{
			DataInputStream input = null;
			// The path is resolved the same way as Class.getResourceAsStream, so a leading "/"
			// makes it absolute. A missing resource fails on the first read and leaves every entry
			// null.
			InputStream is = new Object().getClass().getResourceAsStream( src );
	
			input = new DataInputStream( is );
	
			// Check if is a valid package
			if ( 0 != ( input.readUTF().compareTo( "PKG0" ) ) )
			{
				return null;
			}
	
			// The whole index has to be read before any data because the file bytes follow it in
			// the same order.
			int filesLength = input.readInt();
			String[] fileNomes = new String[ filesLength ];
			int[] magnitudes = new int[ filesLength ];
	
			// read the index...
			for ( int i = 0 ; i < filesLength ; i++ )
			{
				fileNomes[i] = input.readUTF();
				magnitudes[i] = input.readInt();
			}
	
			// read the files according to index
			for ( int i = 0 ; i < filesLength ; i++ )
			{
				// Find the requested name matching this entry
				int posicao = 0;
				
				// Linear search over the requested names. If a name is requested twice, only its
				// first position is filled.
				while ( posicao < arquivosName.length && 0 != ( arquivosName[posicao].compareTo( fileNomes[i] ) ) )
					posicao++;
				
				// An unrequested entry's bytes still have to be consumed so that the stream stays
				// aligned with the next entry.
				if ( posicao >= arquivosName.length )
				{
					// Skip entries that were not requested
					input.readFully( new byte[ magnitudes[i] ] );
					
					continue;
				}
				
				// Read & insert arquivo data to memory
				files[posicao] = new byte[ magnitudes[i] ];
	
				input.readFully( files[posicao] );
			}
	
			input.close();
		}
		catch ( Exception ex )
		{
			ex.printStackTrace();
		}
		
		// On a read error the exception is printed and the entries filled so far are returned,
		// with the rest left null.
		return files;
	}
	
	// Newton iteration square root in 20.12 fixed point
	public static final int sqrt( int a )
	{
		final int iterations = 16;

		if ( a < 0 || 0 == a )
			return 0;

		int rr = a;		
		rr = ( rr + 4096 ) >> 1;
		
		for( int i = 0 ; i < iterations ; i++ )
			rr = ( rr + fixedDivide( a, rr ) ) >> 1;
		
		if ( rr < 0 ) rr = 0;
		
		return( rr );
	}

	// 20.12 fixed-point division
	private static int fixedDivide( int a, int b )
	{
		boolean signal = false;
		int result = 0;
		int shift_tmp = 12;

		if( b == 4096 ) 
			return a;

		try
		{
			if ( 0 == ( b & 0xfff ) )
				return a / ( b >> 12 );

			if ( ( a < 0 && b > 0 ) || ( a > 0 && b < 0 ) )
				signal = true;

			if ( a < 0 )
				a = -a;

			if ( b < 0 )
				b = -b;

			// Each halving of both operands leaves the quotient unchanged but removes one bit of
			// fraction precision, which the final << (12 - shift_tmp) puts back as zeros.
			while ( ( ( a >= b ) ? a : b ) >= ( 1 << ( 31 - shift_tmp ) ) )
			{
				a = a >> 1;
				b = b >> 1;
				
				shift_tmp--;
			}
			
			result = ( ( a << shift_tmp ) / b ) << ( 12 - shift_tmp );
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
		
		return ( signal ) ? -result : result;
	}
	
	public static final int min( int x1, int x2 )
	{
		return ( x1 > x2 ? x2 : x1 );
	}	
	
	public static final int randomBelow( int limit )
	{
		// Shifting left then unsigned-right clears the sign bit, so the value fed to % is never
		// negative and the result lies in 0 to limit-1 for a positive limit.
		return ( limit == 0 ) ? 0 : ( random.nextInt() << 1 >>> 1 ) % limit;
	}

	public static final int randomRange( int min, int max )
	{
		// Both ends are inclusive: randomRange(3, 5) draws randomBelow(3) and returns 3, 4 or 5.
		return ( min == max ) ? min : min + randomBelow( max - min + 1 );
	}
	
	public static final int abs( int value )
	{
		return ( value < 0 ? -value : value );
	}	
	
	public static final boolean rectsIntersect( int x1, int y1, int width1, int height1, int x2, int y2, int width2, int height2 )
	{
		// Rectangles that only share an edge count as intersecting. For example, x1 = 0 with
		// width1 = 10 against x2 = 10 fails none of the tests.
		return !( x1 + width1 < x2 || y1 + height1 < y2 || x1 > x2 + width2 || y1 > y2 + height2 );
	}	
	
	/**
	 * Each array holds x, y, width and height at indexes 0 to 3, and touching edges count as
	 * overlap just as in the int version.
	 */
	public static boolean rectsIntersect( short a[], short b[] )
	{
		return !( a[ 0 ] + a[ 2 ] < b[ 0 ] || a[ 1 ] + a[ 3 ] < b[ 1 ] || a[ 0 ] > b[ 0 ] + b[ 2 ] || a[ 1 ] > b[ 1 ] + b[ 3 ] );
	}		
	
	// newRatio is given in tenths; 10 keeps the original size
	public static final Image scaleImage( Image imagemOriginal, int newRatio )
	{		
		// Returns the same Image object without copying when the ratio is 10.
		if ( newRatio == 10 ) 
			return imagemOriginal;
		
		try
		{	
			final int imagemOriginalLargura = imagemOriginal.getWidth();
			final int imagemOriginalAltura = imagemOriginal.getHeight();
			
			int imagemOriginalAlturaInNovaEscala = 0;		
			int imagemOriginalLarguraInNovaEscala = 0;
			final int[] rgbOut;
			
			// A dimension that scales down to 0 is set to 2 so the output image is never empty.
			if ( ( imagemOriginalLarguraInNovaEscala = ( imagemOriginalLargura * newRatio ) / 10 ) == 0 )
				imagemOriginalLarguraInNovaEscala = 2;

			if ( ( imagemOriginalAlturaInNovaEscala = ( imagemOriginalAltura * newRatio ) / 10 ) == 0 )
				imagemOriginalAlturaInNovaEscala = 2;

			rgbOut = new int[ imagemOriginalAltura * imagemOriginalLargura ];
			
			// Esses 'rgb' serão alterados
			imagemOriginal.getRGB( rgbOut, 0, imagemOriginalLargura, 0, 0, imagemOriginalLargura, imagemOriginalAltura );
				
			// Opaque white pixels become transparent
			for( int i = rgbOut.length - 1 ; i >= 0 ; i-- )
				if( rgbOut[i] == 0xFFFFFFFF )
					rgbOut[i] &= 0x00FFFFFF;				
			
			// S maps each output row to a source row and W maps each output column to a source
			// column. Both are filled by an error-accumulating step over max(source, target) units
			// in the style of Bresenham.
			short[] S = new short[ imagemOriginalAlturaInNovaEscala ];
			short[] W = new short[ imagemOriginalLarguraInNovaEscala ];	
			
			int digLin = 0;			
			int digCol = 0;
			int numerador = 0;			
			int numerador2 = 0;			
			int denominador = ( imagemOriginalAltura > imagemOriginalAlturaInNovaEscala ? imagemOriginalAltura : imagemOriginalAlturaInNovaEscala );
			
			// Example: a source height of 2 scaled to 4 uses a denominator of 4. numerador2 passes
			// 4 on every step and advances digLin, while numerador passes it every other step and
			// advances digCol, giving S = {0, 0, 1, 1}.
			for (int i = 0 ; i <= denominador ; i++)
			{
				S[digLin] = (short)digCol;
				numerador += imagemOriginalAltura;
				numerador2 += imagemOriginalAlturaInNovaEscala;

				if (numerador > denominador)
				{
					numerador -= denominador;
					digCol++;
				}
				if (numerador2 > denominador)
				{
					numerador2 -= denominador;
					digLin++;
				}
			}				

			digLin = 0;
			digCol = 0;
			numerador = 0;
			numerador2 = 0;
			denominador = ( imagemOriginalLargura > imagemOriginalLarguraInNovaEscala ? imagemOriginalLargura : imagemOriginalLarguraInNovaEscala );
			
			for ( int i = 0 ; i <= denominador ; i++ )
			{
				W[ digLin ] = ( short )digCol;
				numerador += imagemOriginalLargura;
				numerador2 += imagemOriginalLarguraInNovaEscala ;

				if ( numerador > denominador )
				{
					numerador -= denominador;
					digCol++;
				}
				if ( numerador2 > denominador )
				{
					numerador2 -= denominador;
					digLin++;
				}
			}				
	
			final int[] newRgb = new int[ imagemOriginalLarguraInNovaEscala * imagemOriginalAlturaInNovaEscala ];
	
			int digCol2 = 0;
			int digLin2 = 0;	
			int digTemp = 0;
			int digAtual = 0;
	
			short digColAtual = -1;
			short digLinAtual = -1;
	
			// Builds the output row by row. A row that maps to the same source row as the row
			// above is copied from the already built row above instead of being sampled again.
			for( int y = 0 ; y < imagemOriginalAlturaInNovaEscala; y++	)
			{
				digLinAtual = S[ y ];
		
				if ( digLinAtual == digColAtual )
				{					
					System.arraycopy( newRgb, digCol2 - imagemOriginalLarguraInNovaEscala, newRgb, digCol2, imagemOriginalLarguraInNovaEscala );		
				}
				else
				{
					digTemp = 0;
					for ( int x = 0; x < imagemOriginalLarguraInNovaEscala ; x++)
					{
						newRgb[ digCol2 + digTemp ] = rgbOut[ digLin2 + W[ x ] ];				
						digTemp++;
					}				
					// digLin2 is the pixel offset of the source row for the next sampled row. It
					// advances by the number of source rows S moved since the previous sampled
					// row, counting from the starting value of -1.
					digLin2 += ( S[ y ] - digColAtual ) * imagemOriginalLargura;
				}
		
				digColAtual = S[ y ];
				digCol2 += imagemOriginalLarguraInNovaEscala;
			}				
			
			// The output keeps its alpha channel, so the white pixels cleared above stay
			// transparent. Any exception during scaling returns null.
			return Image.createRGBImage( newRgb, imagemOriginalLarguraInNovaEscala, imagemOriginalAlturaInNovaEscala, true );
		}
		catch( Exception ex ) 
		{
		}
		
		return null;
	}
	
	/**
	 * Returns true once every every+1 calls for the given index and then restarts the count. With
	 * every = 2 the counter reads 1, 2, 3, so every third call returns true.
	 */
	public static final boolean everyNFrames(int every, int index)
	{
		if (++counters[index] > every)
		{
			counters[index] = 0;
			return true;
		}
		return false;
	}
	
	/**
	 * The first call on an idle slot starts its timer. The call that finds at least timeMillis
	 * elapsed returns true and clears the slot, so the next call starts a new interval.
	 */
	public static final boolean hasElapsed(int timeMillis, int index)
	{
		if (timers[index] == 0)
			timers[index] = System.currentTimeMillis();
		
		if (timers[index] + timeMillis > System.currentTimeMillis())
			return false;
		
		timers[index] = 0;
		return true;
	}

}
