/*
 * Hosts a pager for either the sticker order flow or the travel documents request, chosen by the
 * "type" extra that the two intent factories set. A DocumentResultEvent that arrives on the
 * EventBus while the activity is started moves the pager to page 1. Back from page 1 returns to
 * page 0 and reports the screen again. The header icon and text, the pager adapter and the
 * analytics screen names all follow the type and the flavour flags.
 */
package be.alrator.android.partenamut;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import be.alrator.android.partenamut.adapters.ToolsDocumentsPagerAdapter;
import be.alrator.android.partenamut.adapters.ToolsVignettePagerAdapter;
import be.alrator.android.partenamut.domain.Dossier;
import be.alrator.android.partenamut.events.DocumentCompletion;
import be.alrator.android.partenamut.events.DocumentResultEvent;
import be.alrator.android.partenamut.util.NonSwipeableViewPager;
import be.alrator.android.partenamut.util.analytics.GTMHelper;
import be.alrator.android.partenamut.util.analytics.TealiumHelper;
import be.alrator.android.partenamut.util.analytics.TrackingHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ToolsActivity extends AbstractActivity implements ViewPager.OnPageChangeListener {

  /**
   * These are the values of the "type" extra. Any other value is treated like
   * TYPE_DOCUMENTS_VOYAGE by the ternary and else-branches below, while a missing extra defaults
   * to TYPE_VIGNETTES.
   */
  public static final int TYPE_VIGNETTES = 0;
  public static final int TYPE_DOCUMENTS_VOYAGE = 1;

  public static final Intent newVignettesIntent(Context context) {
    Intent intent = new Intent(context, ToolsActivity.class);
    intent.putExtra("type", TYPE_VIGNETTES);
    return intent;
  }

  public static final Intent newDocumentsIntent(Context context) {
    Intent intent = new Intent(context, ToolsActivity.class);
    intent.putExtra("type", TYPE_DOCUMENTS_VOYAGE);
    return intent;
  }

  private int mType;

  private NonSwipeableViewPager mViewpager;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_tools_viewpager);

    if (Partenamut.IS_PARTENA) {
       getSupportActionBar().setTitle(R.string.title_actionbar_home);
    }

    // Read once here; every later branch on type uses this value.
    mType = getIntent().getIntExtra("type", TYPE_VIGNETTES);

    if(mType == TYPE_VIGNETTES){
       mScreenName = TrackingHelper.SCREEN_NAME_STICKERS_ORDER_MEMBER_SELECTION;
    }else{
       mScreenName = TrackingHelper.SCREEN_NAME_TRAVEL_DOCUMENTS;
    }

    mViewpager = (NonSwipeableViewPager) findViewById(R.id.viewPager);

    PagerAdapter pagerAdapter =
          (mType == TYPE_VIGNETTES)
                ? new ToolsVignettePagerAdapter(getSupportFragmentManager())
                : new ToolsDocumentsPagerAdapter(getSupportFragmentManager());
    mViewpager.setAdapter(pagerAdapter);
    // Swiping follows the DEBUG flag passed to setCanScroll. Otherwise the code shown changes
    // pages only through setCurrentItem in onEvent and onBackPressed.
    mViewpager.setCanScroll(Partenamut.DEBUG);

    TextView headerTextView = (TextView) findViewById(R.id.tools_header_title_textview);

    if (mType == TYPE_DOCUMENTS_VOYAGE) {
       if (Partenamut.IS_PARTENA) {
          headerTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_documents_title_header,
                                                                 0,
                                                                 0, 0);
       } else {
          headerTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_pager_tools,
                                                                 0,
                                                                 0, 0);

       }
       headerTextView.setText(R.string.tools_documents_request);
    } else {
       if (Partenamut.IS_PARTENA) {
          headerTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_stickers_title_header,
                                                                 0,
                                                                 0, 0);
       } else {
          headerTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_pager_tools,
                                                                 0,
                                                                 0, 0);
       }
       headerTextView.setText(R.string.tools_stickers_request);
    }

    // The listener is added only for this flavour. onPageSelected(0) is called by hand because
    // ViewPager does not report the page shown first. The other flavour sends no Tealium screen
    // events from this activity.
    if (Partenamut.IS_PARTENAMUT) {
       mViewpager.addOnPageChangeListener(this);
       onPageSelected(0);
    }

    // In debug builds, a made-up result of three successes and one failure is posted after 500 ms.
    // If the activity is registered by then, the post reaches onEvent and moves the pager to page
    // 1.
    if (Partenamut.DEBUG) {
      new Handler().postDelayed(new Runnable() {

        @Override
        public void run() {
          List<DocumentCompletion> completions = new ArrayList<>();
          completions.add(new DocumentCompletion(true, Dossier.current()));
          completions.add(new DocumentCompletion(true, Dossier.current()));
          completions.add(new DocumentCompletion(true, Dossier.current()));
          completions.add(new DocumentCompletion(false, "ERR_APPL_999", "ERR_APPL_999", Dossier.current()));

          EventBus.getDefault().post(new DocumentResultEvent(completions));
        }
      }, 500);
    }
  }

  @Override
  protected void onStart() {
    super.onStart();

    // Registration is tied to start and stop. Events posted while the activity is stopped are not
    // delivered here and do not move the pager.
    EventBus.getDefault().register(this);
  }

  @Override
  protected void onStop() {
    EventBus.getDefault().unregister(this);

    super.onStop();
  }

  /**
   * EventBus finds this handler by its onEvent name. The event's contents are ignored; its arrival
   * alone moves the pager to page 1.
   */
  public void onEvent(DocumentResultEvent event) {
    mViewpager.setCurrentItem(1);
  }

  @Override
  public void onBackPressed() {
    // Back on page 1 goes to page 0 instead of leaving. It restores the same screen name chosen in
    // onCreate and pushes a GTM screen view. On any other page, Back behaves as usual.
    if (mViewpager.getCurrentItem() == 1) {
      mViewpager.setCurrentItem(0);

      if(mType == TYPE_VIGNETTES){
        mScreenName = TrackingHelper.SCREEN_NAME_STICKERS_ORDER_MEMBER_SELECTION;
      }else{
        mScreenName = TrackingHelper.SCREEN_NAME_TRAVEL_DOCUMENTS;
      }

      GTMHelper.pushScreenVisible(this, mScreenName);
    } else {
      super.onBackPressed();
    }
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

  }

  @Override
  public void onPageSelected(int pos) {
     // Only page 0 is tracked, with a different Tealium screen for each type; other positions
     // report nothing.
     if (mType == TYPE_VIGNETTES){
        if(pos == 0) {
           TealiumHelper.trackScreen(
                 "GOK - SN - Member Selection",
                 "gok-sn-member_selection",
                 TealiumHelper.ENV_WEBFORM,
                 TealiumHelper.CAT_DOCUMENT);
        }
     }else{
        if(pos == 0){
           TealiumHelper.trackScreen(
                 "GOK - TD - Order Form",
                 "gok-td-order_form",
                 TealiumHelper.ENV_WEBFORM,
                 TealiumHelper.CAT_DOCUMENT);
        }
     }
  }

  @Override
  public void onPageScrollStateChanged(int state) {

  }
}
