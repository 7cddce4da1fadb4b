/*
 * Puts a map and friends' positions into a game: getMap lazily builds one MapView with a
 * my-location overlay, and showFriendsAvatar fills an itemized overlay with one avatar item and
 * one name-label item per friend. Avatars come from the web cache when present; otherwise a
 * download is queued, and connectionFinished sets the marker when it arrives, using requestMap to
 * find the item. getMap must run before showFriendsAvatar, since the overlay is added to mapView.
 * Tapping an item shows its user id and name and calls the script's onFriendClick.
 */
package com.jalvedex.game;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.OverlayItem;
import com.jalvedex.CacheManager;
import com.jalvedex.Papaya;
import com.jalvedex.utils.CacheFileDescriptor;
import com.jalvedex.utils.IOUtils;
import com.jalvedex.utils.LogUtils;
import com.jalvedex.utils.ViewUtils;
import com.jalvedex.utils.WebUtils;
import com.jalvedex.web.UrlConnection;
import com.jalvedex.web.UrlRequest;
import com.jalvedex.web.WebCache;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class GameLBSManager implements UrlConnection.Delegate {
  
  private Context context;
  private GameEngine engine;
  private MapView mapView = null;
  private MyOverlay myOverlay;

  private HashMap<UrlRequest, Integer> requestMap;
  private MyLocationOverlay mMyLocationOverlay;
  
  public GameLBSManager(GameEngine engine, Context context) {
    this.engine = engine;
    this.context = context;
  }

  /**
   * Renders one line in black on a transparent bitmap as wide as the measured text and fontSize
   * pixels high.
   */
  public Bitmap text2bitmap(String text, int fontSize) {
    Typeface typeface = Typeface.defaultFromStyle(Typeface.NORMAL); // 字体样式
    Paint textPaint = new Paint();
    textPaint.setAntiAlias(true);
    textPaint.setTypeface(typeface);
    textPaint.setTextSize(fontSize); // 设置字体大小
    textPaint.setColor(Color.BLACK);
    int lineWidth = (int) Math.ceil(textPaint.measureText(text)); // 字符串的宽度

    Bitmap bitmap = Bitmap.createBitmap(lineWidth, fontSize, Bitmap.Config.ARGB_4444);
    bitmap.eraseColor(Color.TRANSPARENT);
    Canvas canvas = new Canvas(bitmap);
    // The baseline sits a descent above the bottom, so the text shows inside the bitmap.
    int x = 0, y = fontSize - (int) textPaint.descent();
    // With fontSize 30 and a descent of 7, the baseline is at y = 23.
    canvas.drawText(text, x, y, textPaint); 
    return bitmap;    
  }

  /**
   * Built once and reused; the first location fix pans the map to the user.
   */
  public MapView getMap() {
    if (mapView != null)
      return mapView;
    
    mapView = new MapView(context, "YOUR_MAPS_API_KEY");
    mapView.setEnabled(true);
    mapView.setClickable(true);
    
    mMyLocationOverlay = new MyLocationOverlay(context, mapView);
    mMyLocationOverlay.runOnFirstFix(new Runnable() {
        public void run() {
            mapView.getController().animateTo(mMyLocationOverlay.getMyLocation());
        }
    });
    mapView.getOverlays().add(mMyLocationOverlay);
    mMyLocationOverlay.enableMyLocation();
    return mapView;
  }
  
  /**
   * info is a Vector of friends, each a Vector of user id, name bytes, latitude and longitude, the
   * coordinates as integers in millionths of a degree as GeoPoint takes them. Each call replaces
   * myOverlay and requestMap, while any earlier overlay stays on the map.
   */
  public void showFriendsAvatar(Object info) {
    
    if (!(info instanceof Vector)) {
      LogUtils.w("Friends info must be put in an Array");
    }
    Vector friends = (Vector) info;
    WebCache cache = CacheManager.getWebCache();
    
    myOverlay = new MyOverlay(Papaya.getDrawable("ppy_avatar_default"), mapView, context);
    requestMap = new HashMap<>();
    int i;
    for (i = 0; i < friends.size(); i++) {
      Vector friend = (Vector) friends.get(i);
      UrlRequest request = new UrlRequest();
      request.setDelegate(this);
      int uid = (Integer) friend.get(0);
      // The name bytes are decoded with the platform default charset.
      String uname = new String((byte[]) friend.get(1));
      int latitude = (Integer) friend.get(2);
      int longitude = (Integer) friend.get(3);
      
      myOverlay.addItem(latitude, longitude, uid, uname);
      CacheFileDescriptor iconFD = cache.fdFromPapayaUri("/a/getavatarhead?uid=" + uid, WebUtils.createURL(""), request);
      // A cached avatar gives a file descriptor at once; otherwise the item index is kept for the
      // request and the download is saved into the cache file.
      if (iconFD != null) {
        Drawable avatarDrawable = ViewUtils.drawableFromFD(iconFD);
        myOverlay.setMarker(i, avatarDrawable); 
      } else {
        requestMap.put(request, i);
        request.setSaveFile(cache.cachedFile(request.getUrl().toString(), false));
        cache.appendRequest(request);
      }
    }

    // Name labels are added after the avatars, placed slightly below each one
    for (i = 0; i < friends.size(); i++) {
      Vector friend = (Vector) friends.get(i);
      String uname = new String((byte[]) friend.get(1));
      // Labels sit 500 millionths of a degree (0.0005°) south of the avatar. With 3 friends,
      // avatars take items 0 to 2 and labels 3 to 5, hence friends.size() + i.
      myOverlay.addItem( (Integer) friend.get(2) - 500, (Integer) friend.get(3), 
          (Integer) friend.get(0), uname);
      myOverlay.setMarker(friends.size() + i, textMarker(uname));
    }

    // populate must follow all addItem calls, since the overlay reads size and createItem at that
    // point.
    myOverlay.populateAll();
    mapView.getOverlays().add(myOverlay);
  }
  
  /**
   * Draws the text centered at x 64 with baseline 20 on a 128 by 35 bitmap; longer names are cut
   * off at the edges.
   */
  private Drawable textMarker(String text) {
    Bitmap b = Bitmap.createBitmap(128, 35, Bitmap.Config.ARGB_4444);
    Canvas c = new Canvas(b);
    b.eraseColor(Color.TRANSPARENT);
    Paint textPaint = new Paint();
    textPaint.setTextSize(30);
    textPaint.setAntiAlias(true);
    textPaint.setTextAlign(Paint.Align.CENTER);
    textPaint.setARGB(0xFF, 0, 0, 0);

    c.drawText(text, 64, 20, textPaint);

    return new BitmapDrawable(b);
  }
  
  private class MyOverlay extends ItemizedOverlay<OverlayItem> {
    private ArrayList<OverlayItem> avatars = new ArrayList<OverlayItem>();
    private MapView mMapView;
    private Context context;
    
    public MyOverlay(Drawable defaultMarker) {
      super(defaultMarker);
    }
    
    public MyOverlay(Drawable defaultMarker, MapView mapView, Context context) {
      // boundCenter centers the marker on its point.
      super(boundCenter(defaultMarker));
      
      this.mMapView = mapView;
      this.context = context;
    }

    public void populateAll() {
      this.populate();
    }
    
    public void addItem(int latitude, int longitude, int userid, String username) {
      OverlayItem avatar = new OverlayItem(new GeoPoint(latitude, longitude), Integer.toString(userid), username);
      avatars.add(avatar);
    }
    
    public void setMarker(int index, Drawable dr) {
      // A file that is no image gives no drawable.
      if (dr != null) avatars.get(index).setMarker(boundCenter(dr));
    }
    
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
      super.draw(canvas, mapView, shadow);
    }
    
    @Override
    protected OverlayItem createItem(int i) {
      return avatars.get(i);
    }
    
    @Override
    public int size() {
      return avatars.size();
    }
    
    /**
     * The title holds the user id as a string and the snippet holds the name; label items share
     * the id, so tapping either one reports the same friend.
     */
    protected boolean onTap(int index) {
      OverlayItem item = avatars.get(index);
      AlertDialog.Builder dialog = new AlertDialog.Builder(context);
      dialog.setTitle(item.getTitle());
      dialog.setMessage(item.getSnippet());
      dialog.show();
      engine.call("onFriendClick", new Object[]{Integer.parseInt(item.getTitle())});
      return true;
    }
  }

  @Override
  public void connectionFailed(UrlConnection conn, int errortype) {
  }

  @Override
  public void connectionFinished(UrlConnection conn) {
    // A request of an earlier showFriendsAvatar has no entry.
    if (!requestMap.containsKey(conn.getRequest())) return;
    // The index is the avatar's item position from the first loop.
    int index = requestMap.get(conn.getRequest());
    ByteArrayInputStream input = new ByteArrayInputStream(conn.getData());
    try{
        Drawable avatarDrawable = Drawable.createFromStream(input, "icon");
        myOverlay.setMarker(index, avatarDrawable);
        
    }finally {
        IOUtils.close(input);
    }
  }
}
