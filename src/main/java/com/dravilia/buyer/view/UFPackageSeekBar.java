/*
 * Builds a package picker: a row of labelled nodes sits over a SeekBar, and the thumb snaps to one
 * node per combo. init(list, listener) builds the node views and the thumb icons, and starts a
 * background task that loads each combo's icons. While the user drags, the label of the node
 * nearest the thumb rises. On release, the thumb animates onto a node and the listener is told
 * that node's index. miLastUpIndex (the raised label and current icon), mProgressIndex (the node
 * the thumb last settled on) and disableList are shared by every step, so init(list, listener)
 * with a non-empty list must run before the disable and thumb methods.
 */
package com.dravilia.buyer.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dravilia.buyer.R;
import com.dravilia.buyer.listener.IPackageSelectListener;
import com.dravilia.buyer.model.ComboType;
import com.dravilia.buyer.util.ImageController;
import com.dravilia.buyer.util.Utils;
import com.dravilia.common.tools.ResourceReader;
import com.dravilia.common.util.log.MsSdkLog;

import java.util.ArrayList;
import java.util.List;

public class UFPackageSeekBar extends RelativeLayout implements
    SeekBar.OnSeekBarChangeListener, View.OnTouchListener {

  private static final String TAG = "UFPackageSeekBar";
  /**
   * With this many combos or more, init switches the node spacing to the seekbar_point_distance_2
   * dimension.
   */
  public static final int DEFAULT_MAX_POINT_NUM = 6;
  private Context mContext = null;
  // 节点间的间距
  private int distance = 0;
  // 节点的宽度
  private int pointWidth = 0;
  // 选中字体距离节点的间距
  private int upDistance = 0;
  // 设置默认的节点数
  private int miPointNum = 4;
  private int miSeekbarProgressHeight = 0;
  private int mDisableTextColor = 0;
  private int mEnableTextColor = 0;
  private int mDisablePointColor = 0;
  private int mEnablePointColor = 0;
  /**
   * Records the last thumb kind set, so setThumb re-reads the unable drawable only when it was not
   * already showing.
   */
  private int miLastDrawableId = 0;

  private SeekBar mSeekbar = null;
  private LinearLayout layTab = null;
  private List<TextView> tvList = new ArrayList<>();
  private List<View> pointList = new ArrayList<>();
  private List<String> strList = new ArrayList<>();
  private List<IconDrawable> iconList = new ArrayList<>();
  /**
   * Node whose label is currently raised; it also picks which combo icon the thumb shows.
   */
  private int miLastUpIndex = 0;
  /**
   * Set to 100 by initUI; node progress values are spread evenly over this range.
   */
  private int miMaxProgress = 0;
  /**
   * Node the thumb last settled on; a tap animates from this node's progress.
   */
  private int mProgressIndex = 0;
  /**
   * Previous progress, kept so the next change can tell which midpoints were crossed.
   */
  private int mProgress = 0;
  private boolean isStartTrack = false;
  /**
   * Counts user-driven changes in the current touch; above one the touch counts as a drag,
   * otherwise as a tap.
   */
  private int userControlNum = 0;
  /**
   * Number of animation steps used to glide the thumb to a node after release.
   */
  public static final int UPDATE_COUNT = 10;
  public static final int ANIMATION_DURATION = 200;

  /**
   * One flag per node; it is null until init(list, listener) runs with a non-empty list.
   */
  private boolean[] disableList;

  private TextView mTextView;
  private TextView mComboDesc;
  private Button mComboConfirm;
  private TextView mComboPeopleAmount;
  private TextView mComboPrice;
  private LayoutInflater mInflater;
  /**
   * Counts progress changes since the touch began, including those made by the snap animation's
   * setProgress calls.
   */
  private int mProgressCount;
  private RelativeLayout mComboSelectPanel;
  private LinearLayout mTopComboInfoContainer;
  private TextView mTopComboName;
  private ImageView mTopComboUrl;
  private LinearLayout mComboInfoContainer;

  private IPackageSelectListener mPackageSelectListener = null;

  public void setPackageListener(IPackageSelectListener listener) {
    this.mPackageSelectListener = listener;
  }

  public UFPackageSeekBar(Context context) {
    this(context, null);
  }

  /**
   * Reads the spacing, sizes and colours once, before init() builds the views that use them.
   */
  public UFPackageSeekBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.mContext = context;
    distance = ResourceReader.readDimen(mContext, R.dimen.seekbar_point_distance_1);
    upDistance = ResourceReader.readDimen(mContext, R.dimen.seekbar_lay_tab_point_margin_top);
    pointWidth = ResourceReader.readDimen(mContext, R.dimen.seekbar_lay_tab_point_width);
    miSeekbarProgressHeight = ResourceReader.readDimen(mContext, R.dimen.seekbar_progress_height);
    mDisableTextColor = ResourceReader.readColor(mContext, R.color.uf_seekbar_text_gray);
    mEnableTextColor = ResourceReader.readColor(mContext, R.color.uf_dark_black);
    mDisablePointColor = ResourceReader.readColor(mContext, R.color.uf_light_gray);
    mEnablePointColor = ResourceReader.readColor(mContext, R.color.uf_red);
    init();
  }

  private void init() {
    // The cast means this view must be created with an Activity context.
    mInflater = ((Activity) mContext).getLayoutInflater();
    mInflater.inflate(R.layout.layout_package_seekbar, this, true);
    mTextView = findViewById(R.id.tv_title);
    mComboDesc = findViewById(R.id.combo_desc);
    mComboConfirm = findViewById(R.id.btn_confirm);
    mComboPeopleAmount = findViewById(R.id.combo_people_amount);
    mComboPrice = findViewById(R.id.combo_price);
    mComboInfoContainer = findViewById(R.id.combo_info);
    mComboSelectPanel = findViewById(R.id.combo_select_panel);
    layTab = findViewById(R.id.lay_tab);
    mSeekbar = findViewById(R.id.seekbar_package);
    mTopComboInfoContainer = findViewById(R.id.ui_top_combo_layout);
    mTopComboName = findViewById(R.id.ui_top_combo_name);
    mTopComboUrl = findViewById(R.id.ui_top_combo_url);
  }

  /**
   * The listener is stored even when the list is null or empty, but in that case no nodes are
   * built.
   */
  public void init(List<ComboType> list, IPackageSelectListener listener) {

    mPackageSelectListener = listener;
    if (null == list || list.isEmpty()) {
      return;
    }
    // Each combo becomes one node; the last combo with isSelected set becomes the first raised
    // node, and the default is node 0.
    miPointNum = list.size();
    if (miPointNum >= DEFAULT_MAX_POINT_NUM) {
      distance = ResourceReader.readDimen(mContext, R.dimen.seekbar_point_distance_2);
    }
    initList();

    disableList = new boolean[miPointNum];
    // Each node starts with the packaged thumb drawables, so the thumb can be drawn before
    // LoadIconTask finishes.
    iconList.clear();
    Drawable dNormal = ResourceReader.readDrawable(mContext, R.drawable.seek_thumbnail_normal);
    Drawable dPressed = ResourceReader.readDrawable(mContext, R.drawable.seek_thumbnail_pressed);
    List<IconUrl> iconUrls = new ArrayList<>();
    miLastUpIndex = 0;
    for (int i = 0; i < miPointNum; i++) {
      ComboType type = list.get(i);
      if (type.isSelected) {
        miLastUpIndex = i;
      }
      strList.add(type.comboName);
      disableList[i] = false;
      IconDrawable d = new IconDrawable();
      d.mNormal = dNormal;
      d.mPressed = dPressed;
      iconList.add(d);

      IconUrl url = new IconUrl();
      url.mNormalUrl = type.comboIcon;
      url.mPressedUrl = type.comboIconPress;
      iconUrls.add(url);
    }
    // Icons load off the UI thread; onPostExecute later replaces iconList as a whole.
    new LoadIconTask(iconUrls.size()).execute(iconUrls.toArray(new IconUrl[0]));
    initUI();
  }

  /**
   * Fresh lists keep views and names from a previous init out of the rebuilt row; iconList is
   * reset separately by its caller.
   */
  void initList() {
    tvList = new ArrayList<>();
    pointList = new ArrayList<>();
    strList = new ArrayList<>();
  }

  /**
   * Marks every node at once, then recolours all labels, points and the thumb.
   */
  public void setIsDisable(boolean isdisable) {
    if (null != disableList) {
      for (int i = 0; i < disableList.length; i++) {
        disableList[i] = isdisable;
      }
      setUIState();
    }
  }

  /**
   * Disables only the node whose label is raised, and switches the thumb to the unable drawable
   * without recolouring labels.
   */
  public void setCurDisable() {
    if (null != disableList) {
      for (int i = 0; i < disableList.length; i++) {
        if (miLastUpIndex == i) {
          disableList[i] = true;
        }
      }
      setThumb(false);
    }
  }

  /**
   * Enabled points are red and disabled ones are gray; among enabled labels, only the raised one
   * uses the dark colour.
   */
  private void setUIState() {
    for (int index = 0; index < miPointNum; index++) {
      if (disableList[index]) {
        tvList.get(index).setTextColor(mDisableTextColor);
        pointList.get(index).setBackgroundResource(R.drawable.bg_light_gray_size90_shape);
      } else {
        if (index == miLastUpIndex) {
          tvList.get(index).setTextColor(mEnableTextColor);
        } else {
          tvList.get(index).setTextColor(mDisableTextColor);
        }
        pointList.get(index).setBackgroundResource(R.drawable.bg_red_size90_shape);
      }
    }
    setThumb(false);
  }

  private void initUI() {

    // Clears old node views so that a repeated init does not add a second row.
    layTab.removeAllViewsInLayout();
    for (int index = 0; index < miPointNum; index++) {
      RelativeLayout seekPoint = (RelativeLayout) mInflater.inflate(R.layout.layout_seekbar_point,
              null);
      seekPoint.setLayoutParams(new LinearLayout.LayoutParams(
              LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
      layTab.addView(seekPoint);
      TextView tv = seekPoint.findViewById(R.id.tv_package_type);
      tv.setText(strList.get(index));
      tvList.add(tv);
      View point = seekPoint.findViewById(R.id.point);
      pointList.add(point);
    }
    mSeekbar.setOnTouchListener(this);
    mSeekbar.setOnSeekBarChangeListener(this);
    // The bar's max is one below miMaxProgress.
    miMaxProgress = 100;
    // seekbar的最大值
    mSeekbar.setMax(miMaxProgress - 1);
    Drawable drawable = getResources().getDrawable(R.drawable.seek_thumbnail_normal);
    int imgHeight = drawable.getIntrinsicHeight();
    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)layTab.getLayoutParams();
    // The label row gets one spacing-plus-point slot per node, while the bar spans n-1 gaps plus
    // one thumb width; with distance 40, pointWidth 10 and 4 nodes, the row is 200 and the bar is
    // 150 plus the thumb width.
    params.width = (distance + pointWidth) * miPointNum;
    // Bottom margin is half the gap between thumb height and track height, so the row lines up
    // with the track.
    params.bottomMargin = (drawable.getIntrinsicHeight() - miSeekbarProgressHeight) /2;
    layTab.setLayoutParams(params);
    RelativeLayout.LayoutParams seekbarParams = (RelativeLayout.LayoutParams)mSeekbar.getLayoutParams();
    seekbarParams.width =  (distance + pointWidth) * (miPointNum-1) + drawable.getIntrinsicWidth();
    mSeekbar.setLayoutParams(seekbarParams);
    // The horizontal padding and thumb offset both come from the thumb's intrinsic height minus
    // the point width, halved.
    mSeekbar.setPadding((imgHeight - pointWidth) / 2, 0, (imgHeight - pointWidth) / 2, 0);
    mSeekbar.setThumbOffset((imgHeight - pointWidth) / 2);

    mProgressIndex = miLastUpIndex;
    mSeekbar.setProgress(calcProgress(miLastUpIndex));
    // Passing -1 raises the initial label at once, with zero duration, and lowers none.
    changeSelectTextByIndex(miLastUpIndex, -1);
  }

  /**
   * The coloured span begins at character 3 and covers the number's digits; for amount 12,
   * characters 3 to 5 turn red.
   */
  public void setChefAround(boolean showNearbyKitchenCount, int amount) {
    String count = String.valueOf(amount);
    Resources res = getResources();
    SpannableStringBuilder cs = new SpannableStringBuilder(res.getString(R.string.title_chef_around, count));
    int offset = 3; // 须与string值对应
    cs.setSpan(new ForegroundColorSpan(res.getColor(R.color.uf_red)),
            offset, count.length() + offset, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    mTextView.setText(cs);
    // The title appears only when asked for and the count is positive.
    mTextView.setVisibility(showNearbyKitchenCount && amount > 0 ? View.VISIBLE : View.GONE);
  }

  /**
   * Confirm mode hides the selection panel and the nearby-count title and shows the top combo
   * summary; showSelectPanel reverses this.
   */
  public void showConfirmBtn() {
    mComboSelectPanel.setVisibility(View.GONE);
    mComboConfirm.setVisibility(View.VISIBLE);
    mTextView.setVisibility(View.GONE);
    mTopComboInfoContainer.setVisibility(View.VISIBLE);
  }

  public void showSelectPanel(boolean showNearbyKitchenCount) {
    mComboSelectPanel.setVisibility(View.VISIBLE);
    mComboConfirm.setVisibility(View.GONE);
    mTextView.setVisibility(showNearbyKitchenCount ? View.VISIBLE : View.GONE);
    mTopComboInfoContainer.setVisibility(View.GONE);
  }

  public boolean isConfirmShown() {
    return mComboConfirm.getVisibility() == View.VISIBLE;
  }

  public View getComboConfirmBtn() {
    return mComboConfirm;
  }

  /**
   * Fills the panel and the top summary from one combo; the image loads through ImageController.
   */
  public void setComboInfo(ComboType comboType) {
    mComboDesc.setText(comboType.comboDesc);
    mComboPeopleAmount.setText(getResources().getString(R.string.string_combo_people_amount,
        comboType.headNum));
    mComboPrice.setText(getResources().getString(R.string.string_combo_price_average,
        Utils.getFormatMoney(comboType.averagePrice)));
    mTopComboName.setText(comboType.comboName);
    ImageController.INSTANCE.displayNetworkImage(ImageController.ImageType.CUSTOM, mTopComboUrl,
        comboType.comboImage);
  }

  public int getSelectIndex() {
    return miLastUpIndex;
  }

  /**
   * 根据之前的序号和滚动位置改变选中text
   */
  private void changeSelectTextByProgress(int preProgress, int postProgress) {
    // Runs only during a touch and after at least one user change; onProgressChanged increments
    // userControlNum after calling here, so the first user change never moves a label.
    if (userControlNum <= 0 || !isStartTrack) {
      return;
    }
    boolean isMoveToRight;
    if (postProgress - preProgress > 0) {
      isMoveToRight = true;
    } else {
      isMoveToRight = false;
    }
    int upIndex = 0;
    int downIndex = 0;
    boolean hasChange = false;
    for (int index = 0; index < miPointNum - 1; index++) {
      // Midpoint between node index and index+1; with 4 nodes the step is 33.33 and the midpoints
      // are 16, 50 and 83.
      int midProgress = (int) ((1.0f * miMaxProgress / (miPointNum - 1)) * (2 * index + 1) / 2.0f);
      if (isMoveToRight && preProgress <= midProgress && postProgress > midProgress) {
        downIndex = miLastUpIndex;
        // A fast drag can cross several midpoints at once; the raised label goes to the node
        // nearest the thumb, the one it snaps to on release.
        upIndex = Math.round((float) postProgress * (miPointNum - 1) / miMaxProgress);
        hasChange = true;
      }
      // Moving left, midpoints are checked from the lowest index up, so the first crossed one
      // names the new node; going from 90 to 40 crosses 50 first and gives node 1.
      if (!isMoveToRight && preProgress >= midProgress && postProgress < midProgress) {
        downIndex = miLastUpIndex;
        upIndex = index;
        hasChange = true;
      }
      // Stops at the first crossing found, so one progress change moves the labels once at most.
      if (hasChange) {
        changeSelectTextByIndex(upIndex, downIndex);
        return;
      }
    }

    return;
  }

  /**
   * @param upIndex
   *            新选中的位置
   * @param downIndex
   *            取消选中的位置，-1 表示无
   */
  private void changeSelectTextByIndex(int upIndex, int downIndex) {
    // Equal indexes mean the thumb was tapped back onto its own node, so only the pressed thumb is
    // shown.
    if (upIndex == downIndex) {
      MsSdkLog.d(TAG, "================changeSelectTextByIndex for click");
      setThumb(true);
    } else {
      if (upIndex >= 0 && upIndex < miPointNum) {
        TextView tvUp = tvList.get(upIndex);
        if (disableList[upIndex]) {
          tvUp.setTextColor(mDisableTextColor);
        } else {
          tvUp.setTextColor(mEnableTextColor);
        }

        if (-1 == downIndex) {
          // A downIndex of -1 comes from initUI, where the label is placed at once without
          // animation.
          ObjectAnimator.ofFloat(tvUp, "translationY", 0, -upDistance).setDuration(0).start();
        } else {
          ObjectAnimator.ofFloat(tvUp, "translationY", 0, -upDistance)
                  .setDuration(ANIMATION_DURATION).start();
        }
        miLastUpIndex = upIndex;
      }
      if (downIndex >= 0 && downIndex < miPointNum) {
        TextView tvDown = tvList.get(downIndex);
        // The lowered label uses uf_gray instead of the disabled text colour that setUIState uses.
        tvDown.setTextColor(ResourceReader.readColor(mContext, R.color.uf_gray));
        ObjectAnimator.ofFloat(tvDown, "translationY", -upDistance, 0)
            .setDuration(ANIMATION_DURATION).start();
      }
    }
  }

  /**
   * 计算节点对应的进度值
   */
  private int calcProgress(int index) {
    // Guards against dividing by zero when there is only one node.
    if (miPointNum <= 1) {
      return 0;
    }
    // With 4 nodes, index 2 gives 100 * 2 / 3 = 66.
    return miMaxProgress * index / (miPointNum - 1);
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    mProgressCount++;

    changeSelectTextByProgress(mProgress, progress);
    mProgress = progress;

    // Changes made by code, including the snap animation, do not count as user control.
    if (isStartTrack && fromUser) {
      userControlNum++;
      // 表示拖动，当用户第二次拖动时更换拖动按钮背景
      if (2 == userControlNum) {
        setThumb(true);
      }
    }
  }

  private void setThumb(boolean isTouch)
  {
    // Requires disableList to exist; a disabled raised node always gets the unable thumb, whatever
    // isTouch says.
    if (disableList[miLastUpIndex]) {
      if (miLastDrawableId != R.drawable.seek_thumbnail_unable) {
        miLastDrawableId = R.drawable.seek_thumbnail_unable;
        mSeekbar.setThumb(ResourceReader.readDrawable(mContext, miLastDrawableId));
      }
    } else if (isTouch) {
      miLastDrawableId = R.drawable.seek_thumbnail_pressed;
      mSeekbar.setThumb(getPressedIcon());
    } else {
      miLastDrawableId = R.drawable.seek_thumbnail_normal;
      mSeekbar.setThumb(getNormalIcon());
    }
  }
  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {
    mProgressCount = 0;
    isStartTrack = true;
  }

  @Override
  public void onStopTrackingTouch(final SeekBar seekBar) {

    isStartTrack = false;
    // Nearest node to where the thumb stopped; with 4 nodes, progress 60 gives round(1.8) = 2,
    // whose target is 66.
    final int progressIndex = Math.round((float) mProgress * (miPointNum - 1) / miMaxProgress);
    ValueAnimator animator = ValueAnimator.ofInt(0, UPDATE_COUNT);
    animator.setDuration(ANIMATION_DURATION);
    final int startValue;
    final int endValue;
    // A drag glides from the current position; a tap starts from the settled node and moves the
    // labels here, because no midpoint crossing moved them.
    if (userControlNum > 1) {
      startValue = mProgress;
      endValue = calcProgress(progressIndex);
    } else {
      startValue = calcProgress(mProgressIndex);
      endValue = calcProgress(progressIndex);
      changeSelectTextByIndex(progressIndex, mProgressIndex);
    }
    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        int countIndex = (Integer) animation.getAnimatedValue();
        // Linear step between the two values; from 33 to 66, step 5 gives 33 + 16 = 49.
        int moveToProgress = startValue + (int)((endValue - startValue) * 1.0 * countIndex / UPDATE_COUNT);
        mSeekbar.setProgress(moveToProgress);
        // 移动结束，更换图片
        if (UPDATE_COUNT == countIndex) {
          mProgressIndex = progressIndex;
          userControlNum = 0;
          setThumb(false);
          // Below Lollipop the listener is always called; from Lollipop on it is skipped when only
          // one or two progress changes happened since the touch began.
          boolean select = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? true : mProgressCount > 0 && mProgressCount < 3 ? false: true;
          if(select)
          {
            mPackageSelectListener.onPackageSelect(mProgressIndex);
          }
        }
      }
    });
    animator.start();
  }

  /**
   * Uses the raised node's loaded icon, or the packaged normal thumb when the index is out of
   * range or the icon is null.
   */
  private Drawable getNormalIcon() {
    Drawable d = null;
    int size = iconList.size();
    if (miLastUpIndex > -1 && miLastUpIndex < size) {
      d = iconList.get(miLastUpIndex).mNormal;
    }
    if (d == null) {
      d = ResourceReader.readDrawable(mContext, R.drawable.seek_thumbnail_normal);
    }
    return d;
  }

  private Drawable getPressedIcon() {
    Drawable d = null;
    int size = iconList.size();
    // The packaged pressed thumb is read only when miLastUpIndex falls outside iconList.
    if (miLastUpIndex > -1 && miLastUpIndex < size) {
      d = iconList.get(miLastUpIndex).mPressed;
    } else if (null == d) {
      d = ResourceReader.readDrawable(mContext, R.drawable.seek_thumbnail_pressed);
    }
    return d;
  }

  /**
   * Loads each combo's normal and pressed icons in doInBackground and hands the whole list to the
   * UI thread.
   */
  private class LoadIconTask extends AsyncTask<IconUrl, Void, List<IconDrawable>> {

    private int mCount;
    LoadIconTask(int count) {
      mCount = count;
    }
    @Override
    protected List<IconDrawable> doInBackground(IconUrl... params) {
      Drawable dNormalDefault = ResourceReader.readDrawable(UFPackageSeekBar.this.mContext, R.drawable.seek_thumbnail_normal);
      Drawable dPressedDefault = ResourceReader.readDrawable(UFPackageSeekBar.this.mContext, R.drawable.seek_thumbnail_pressed);
      List<IconDrawable> list = new ArrayList<IconDrawable>();
      for (int i = 0; i < mCount; i++) {
        IconDrawable d = new IconDrawable();
        // A URL that yields no bitmap falls back to the packaged thumb drawable, so every slot
        // gets a drawable.
        Drawable dNormal = getDrawable(params[i].mNormalUrl);
        if (dNormal == null) {
          dNormal = dNormalDefault;
        }
        d.mNormal = dNormal;

        Drawable dPressed = getDrawable(params[i].mPressedUrl);
        if (dPressed == null) {
          dPressed = dPressedDefault;
        }
        d.mPressed = dPressed;
        list.add(d);
      }
      return list;
    }

    /**
     * Loads synchronously, which is safe here only because it runs in doInBackground, and scales
     * the bitmap to a square of dish_icon_size.
     */
    private Drawable getDrawable(String url) {
      Resources res = UFPackageSeekBar.this.getResources();
      int size = res.getDimensionPixelSize(R.dimen.dish_icon_size);
      Bitmap bmp = ImageLoader.getInstance().loadImageSync(url);
      if (bmp != null) {
        bmp = Bitmap.createScaledBitmap(bmp, size, size, true);
      }
      return bmp == null ? null : new BitmapDrawable(res, bmp);
    }

    @Override
    protected void onPostExecute(List<IconDrawable> list) {
      // Swaps in the loaded icons and redraws the thumb so the raised node's icon shows.
      iconList = list;
      setThumb(false);
    }
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    // Returning false leaves all touch handling to the SeekBar itself.
    return false;
  }

  public static class IconUrl
  {
    private String mNormalUrl;
    private String mPressedUrl;
  }
  public static class IconDrawable
  {
    private Drawable mNormal;
    private Drawable mPressed;
  }
}
