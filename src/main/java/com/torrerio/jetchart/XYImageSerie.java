package com.torrerio.jetchart;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.Shape;

/**
 * Represents the data used to display an image in a user defined coordinate in a chart.
 */
public class XYImageSerie extends ScatterSerie {  
  Image[] images;

  /**
   * This constructor creates an image serie for manual loading of images values array.
   *
   */
  public XYImageSerie() {
  }

  public XYImageSerie( double[][] values ) {
    super( values );
  }

  /**
   * This constructor creates an image serie for loading an array of images at once.
   *
   * @param _values a double[][], containing image X Y values.
   * @param _img a Image[], containing images associated with each X Y value.
   */
  public XYImageSerie( double[][] _values, Image[] _img ) {
    super( _values );
    images = _img;
  }
  
  /**
   * Sets the images comprising the serie
   *
   * @param _img an array of Images
   */
  public void setImages( Image[] _img ) {
    images = _img;
  }
  
  /**
   * Gets the map description for the images 
   * @param labels a String[], containing data labels.
   * @param mapName int value selecting the map format (0, 1 or 2).
   * @param labelSuffix a String appended to the labels.
   * @return a String, containing map description.
   */
  public String getSerieMap( String[] labels, int mapName, String labelSuffix) {
    return formatSerieMap( createShapes(), labels, mapName, labelSuffix );
  }

  private Shape[] createShapes() {
    // Build the bounds of every image 
    Shape[] imagesShapes  = new Shape[values.length];
    int     imgWidth      = 0;
    int     imgHeight     = 0;
    Image   image         = null;
    if( images == null ) return imagesShapes;
    
    for (int i=0; i<values.length; i++){
      if( i >= images.length ) continue;
      image = images[i];
      if( image != null && !hasNaN( i ) ) {
        imgWidth  = image.getWidth( null );
        imgHeight = image.getHeight( null );
        imagesShapes[i] = new Rectangle( screenX[i] - (imgWidth / 2), screenY[i] - (imgHeight / 2), imgWidth, imgHeight);
      }
    }
    return imagesShapes;
  }

  void drawSerie( Graphics g ){
    // Wait until every image is loaded 
    waitForImages();
    super.drawSerie( g );
    if( graph.config.showLabels )
      drawLabels();
  }

  void drawData(){
    if( images == null ) return;

    graph.layout.clearXScale();
    graph.layout.clearYScale();

    for (int i=0; i<values.length; i++){
      if(  i >= images.length ) continue;
      if( images[i] != null && !hasNaN( i ) ){
        int width  = images[i].getWidth( null );
        int height = images[i].getHeight( null );

        graphics.drawImage( images[i], screenX[i] - (width / 2), screenY[i] - (height / 2), null );
      }
    }
  }
  
  void waitForImages(){   
    if( graph != null && images != null ){
      MediaTracker graphTracker = new MediaTracker( graph );

      for ( int i=0; i<images.length; i++ ){
        if( images[i] != null )
          graphTracker.addImage( images[i], i );
      }
      try{
        graphTracker.waitForAll();
      }catch( InterruptedException e ){
        e.printStackTrace();
      }
    }
  }
}
