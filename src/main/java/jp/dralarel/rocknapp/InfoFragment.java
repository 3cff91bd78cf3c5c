/*
 * Shows a wiki summary and a list of related keyword links for the host's current playlist, and
 * offers a menu dialog with share, upgrade and homepage actions. On first creation,
 * onActivityCreated picks a keyword from the host's playlist data and starts a summary request,
 * while a WikiSummaryReceiver built around this fragment listens for two local broadcast actions
 * from onCreate until onDestroy. bindWikiResult fills the title, body and citation fields, then
 * requests keyword data from MainDBService. bindInfoLinks renders the link list and ends the
 * loading state. The displayed values are kept in fields, saved in onSaveInstanceState and put
 * back into the views by onCreateView, so a recreated fragment shows them again without a new
 * query. The host must implement RefreshableHost; it is cast in onCreate and cleared in onDetach.
 */
package jp.dralarel.rocknapp;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jp.dralarel.common.fragment.BaseFragment;
import jp.dralarel.common.log.Logger;
import jp.dralarel.dancenapp.R;
import jp.dralarel.util.DateTimeUtils;
import jp.dralarel.util.StringSanitizer;

/**
 * Activities containing this fragment MUST implement the {@link RefreshableHost}
 * interface.
 */
public class InfoFragment extends BaseFragment
{
  public static final String TAG = InfoFragment.class.getSimpleName();

  /**
   * Use this factory method to create a new instance of
   * this fragment.
   *
   * @return A new instance of fragment InfoFragment.
   */
  public static InfoFragment newInstance()
  {
    return new InfoFragment();
  }

  /**
   * Android recreates fragments through a public no-argument constructor, so this one must stay
   * even though it is empty.
   */
  public InfoFragment()
  {
  }

  /**
   * The shown title; it also feeds searchQuery, wikiPageLink and the first clickable entry in
   * renderInfoLinks.
   */
  private String wikiTitle;
  private String wikiBody;
  /**
   * The full article address, wikiUrl followed by the sanitized title; openDetailScreen opens it,
   * and it is saved under WIKI_URL.
   */
  private String wikiPageLink;
  /**
   * Holds "wikipedia " plus the collapsed title; it is left unchanged when the collapsed title is
   * empty.
   */
  private String searchQuery;
  /**
   * Kept as a CharSequence so spanned text, such as the Html citation or the clickable links, can
   * be saved with putCharSequence.
   */
  private CharSequence wikiReference;
  private CharSequence infoLinksText;
  private ArrayList<String> linkTitles;

  /**
   * The base wiki address from the result, or the fallback; referenceClickListener opens it, and
   * it is saved under WIKI_WEB_URL.
   */
  String wikiUrl;

  /**
   * Set visibility of wiki axis views.
   *
   * @param newVisibility
   *            The new visibility.
   * @param rootView
   *            The root {@link View} in which to lookup the wiki views.
   */
  private void setWikiViewsVisibility(int newVisibility, View rootView)
  {
    // loadWikiArticle hides these sections before a query and bindWikiResult shows them again; ids
    // missing from the layout are skipped.
    int[] ids = {
      R.id.wiki_title, R.id.wiki_body, R.id.wiki_read_more,
      R.id.wiki_reference_start, R.id.wiki_reference
    };
    if (rootView != null)
    {
      for (int id : ids)
      {
        View v = rootView.findViewById(id);
        if (v != null)
        {
          v.setVisibility(newVisibility);
        }
      }
    }
    else
    {
      Logger.verbose(TAG, "View is null.");
    }
  }

  /**
   * Perform wiki query for information on the keyword.
   *
   * @param ctxt
   *            A context for application environment.
   * @param keyword
   *            A search term for article.
   */
  private void loadWikiArticle(Context ctxt, String keyword)
  {
    // Both sections stay hidden until a bind method sets them to VISIBLE; the request below starts
    // the query and returns nothing.
    setWikiViewsVisibility(View.INVISIBLE, getView());
    setInfoLinksVisibility(View.INVISIBLE, getView());
    MainWebService.requestWikiSummary(ctxt, keyword);
  }

  private void bindShareButton(final View rootView)
  {
    if (rootView != null)
    {
      // Looks the button up in the view it is given; showInfoMenu passes the inflated dialog
      // layout, where this id must be a LinearLayout.
      LinearLayout btnShare = (LinearLayout) rootView.findViewById(R.id.btn_share_app);
      btnShare.setOnClickListener(new View.OnClickListener()
      {
        // Kept as a field so the catch block can reach it; if getActivity() failed or the cast
        // failed, it may still be null, and the inner try absorbs the resulting exception.
        MainActivity ma;
        final String shareUrl = "http://play.google.com/store/apps/details?id=jp.dralarel.dancenapp";
        // Field initializers run when bindShareButton creates the listener, so the fragment must
        // be attached at that moment.
        final String hashTag = getActivity().getResources().getString(R.string.home_default_hash_tag);
        final String shareText = String.format("%s\n%s", shareUrl, hashTag);

        @Override
        public void onClick(View v)
        {
          try
          {
            ma = (MainActivity) getActivity();
            String title = getResources().getString(R.string.label_app_share_text);

            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            sendIntent.setType("text/plain");
            Intent sendChooser = Intent.createChooser(sendIntent, title);

            // The chooser starts only when some activity handles text/plain ACTION_SEND; otherwise
            // the click does nothing.
            if (sendIntent.resolveActivity(ma.getPackageManager()) != null)
            {
              startActivity(sendChooser);
            }
          }
          catch (Exception e)
          {
            try
            {
              // An error during sharing is passed to the host activity through showErrorMessage
              // with an error message resource.
              ma.showErrorMessage(R.string.err_msg_app_not_found);
              Logger.error(TAG, e.getMessage());
            }
            catch (Exception ignored)
            {
            }
          }
        }
      });
    }
  }

  /**
   * Bind wiki results to the rootView's axis views.
   *
   * @param rootView
   *            A root {@link View} in which to find the wiki views.
   * @param result
   *            A query result in the form of an {@link Intent}.
   */
  void bindWikiResult(View rootView, Intent result)
  {
    // A missing flag reads as false, so an incomplete response takes the fallback path.
    boolean bResult = result.getBooleanExtra("dancenapp.PARAM_RESULT", false);
    TextView wikiTitleField = (TextView) rootView.findViewById(R.id.wiki_title);
    TextView wikiBodyField = (TextView) rootView.findViewById(R.id.wiki_body);
    if (bResult)
    {
      // On success the "title" and "extract" extras are used as they are; on failure the default
      // keyword and the not-found message are shown instead.
      wikiTitle = result.getStringExtra("title");
      wikiBody = result.getStringExtra("extract");
    }
    else
    {
      wikiTitle = getResources().getString(R.string.wiki_default_keyword);
      wikiBody = getResources().getString(R.string.err_msg_not_found);
    }
    wikiTitleField.setText(wikiTitle);
    wikiBodyField.setText(wikiBody);

    // searchQuery changes only when the collapsed title is non-empty; otherwise it keeps its
    // earlier value.
    String queryKey = StringSanitizer.collapseSeparators(wikiTitle);
    if (!queryKey.isEmpty())
    {
      searchQuery = "wikipedia " + queryKey;
    }

    TextView wikiReferenceField = (TextView) rootView.findViewById(R.id.wiki_reference);
    if (bResult)
    {
      wikiUrl = result.getStringExtra("wiki_web_url");
      // A null result from spacesToUnderscores falls back to the fixed base address. For example,
      // base "B/wiki/" and a converted title "Rock_music" give "B/wiki/Rock_music".
      String refTitle = StringSanitizer.spacesToUnderscores(wikiTitle);
      if (refTitle != null)
      {
        wikiPageLink = wikiUrl + refTitle;
      }
      else
      {
        wikiPageLink = "http://en.wikipedia.org/wiki/";
      }

      String timestamp = DateTimeUtils.getUtcTimestamp();
      // The citation is built as HTML so the base address appears as a link. The
      // wiki_citation_from format receives the title, the UTC timestamp and that anchor, in that
      // order, and Html.fromHtml turns the result into spanned text.
      String wikiUrlSpan = String.format("<a href=\"%s\">%s</a>", wikiUrl, wikiUrl);
      String wikiSource = String.format(getResources().getString(R.string.wiki_citation_from), wikiTitle, timestamp, wikiUrlSpan);
      String wikiRefNote = getResources().getString(R.string.wiki_reference_header) + " " + wikiSource;
      wikiReference = Html.fromHtml(wikiRefNote);
    }
    else
    {
      // On failure both addresses use the fixed base and the citation uses a plain default string.
      wikiUrl = "http://en.wikipedia.org/wiki/";
      wikiPageLink = "http://en.wikipedia.org/wiki/";
      wikiReference = getResources().getString(R.string.wiki_reference_default);
    }
    wikiReferenceField.setText(wikiReference);
    Context ctxt = getActivity().getApplicationContext();
    // Starts a keyword-data request for the shown title; nothing here waits for its answer.
    MainDBService.requestLoadInfoKeyword(ctxt, wikiTitle);
    // The sections become visible only after every field has been filled.
    setWikiViewsVisibility(View.VISIBLE, rootView);
    rootView.invalidate();
  }

  /**
   * Setup action bar of this fragment.
   */
  private void setupActionBar()
  {
    // Replaces the standard bar contents with the actionbar_info layout, whose menu button opens
    // showInfoMenu; nothing happens if the activity has no action bar.
    ActionBar actionBar = getActivity().getActionBar();
    if (actionBar != null)
    {
      actionBar.setDisplayHomeAsUpEnabled(false);
      actionBar.setDisplayShowHomeEnabled(false);
      actionBar.setDisplayUseLogoEnabled(false);
      actionBar.setDisplayShowTitleEnabled(false);
      LayoutInflater li = LayoutInflater.from(getActivity());
      final View customView = li.inflate(R.layout.actionbar_info, null);
      TextView marquee = (TextView) customView.findViewById(R.id.marquee_title);
      marquee.setText(getResources().getString(R.string.info_default_headline_title));

      ImageButton menuBtn = (ImageButton) customView.findViewById(R.id.menu_button);
      menuBtn.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          showInfoMenu();
        }
      });
      actionBar.setCustomView(customView);
      actionBar.setDisplayShowCustomEnabled(true);
      ImageView logo = (ImageView) customView.findViewById(R.id.logo_icon);
      actionBar.show();
    }
  }

  /**
   * Set visibility of information link views.
   *
   * @param newVisibility
   *            The new visibility.
   * @param rootView
   *            The root {@link View} in which to lookup the views.
   */
  private void setInfoLinksVisibility(int newVisibility, View rootView)
  {
    // These are the link sections that loadWikiArticle hides and bindInfoLinks shows again.
    int[] ids = {
      R.id.info_links_start,
      R.id.info_links
    };

    if (rootView != null)
    {
      for (int id : ids)
      {
        View v = rootView.findViewById(id);
        if (v != null)
        {
          v.setVisibility(newVisibility);
        }
      }
    }
    else
    {
      Logger.verbose(TAG, "View is null.");
    }
  }

  private void bindUpgradeButton(View rootView)
  {
    if (rootView != null)
    {
      Button upgradeButton = (Button) rootView.findViewById(R.id.btn_upgrade);
      // Premium users get the button hidden and disabled; everyone else gets a click that forwards
      // to the host's startUpgradePurchase.
      boolean showAds = !MainActivity.isPremiumUser();
      if (showAds)
      {
        upgradeButton.setOnClickListener(new View.OnClickListener()
        {
          @Override
          public void onClick(View v)
          {
            // The check is needed because onDetach sets listener to null while the dialog may
            // still be open.
            if (listener != null)
              listener.startUpgradePurchase();
          }
        });
        upgradeButton.setVisibility(View.VISIBLE);
        upgradeButton.setEnabled(true);
      }
      else
      {
        upgradeButton.setVisibility(View.GONE);
        upgradeButton.setEnabled(false);
      }
    }
  }

  void bindInfoLinks(View rootView, Intent result)
  {
    try
    {
      boolean bResult = result.getBooleanExtra("dancenapp.PARAM_RESULT", false);
      // Links are rendered only for a successful result with a non-null list; the failure branch
      // only clears the stored titles and does not redraw.
      if (bResult)
      {
        this.linkTitles = result.getStringArrayListExtra("dancenapp.PARAM_ARRAY_STRING");
        if (linkTitles != null)
        {
          renderInfoLinks(rootView);
        }
      }
      else
      {
        this.linkTitles.clear();
      }
    }
    catch (Exception e)
    {
      // Any exception while reading or rendering is logged and replaced by the default links text,
      // which is also kept for saving.
      Logger.error(TAG, e.getMessage());
      TextView infoLinksField = (TextView) rootView.findViewById(R.id.info_links);
      String text = getResources().getString(R.string.wiki_links_default);
      infoLinksField.setText(text);
      infoLinksText = text;
    }
    finally
    {
      // This runs in every case, so the links section always becomes visible and the progress ends
      // here, not in bindWikiResult.
      setInfoLinksVisibility(View.VISIBLE, rootView);
      rootView.invalidate();
      finishProgress();
    }
  }

  /**
   * Open menu dialog that targets application functions.
   */
  final void showInfoMenu()
  {
    try
    {
      // A new dialog and a fresh layout are built on each call, and the three buttons are wired
      // before setView. Any exception is swallowed, so a failure simply shows no menu.
      AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
      builder.setTitle(R.string.action_menu);
      builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener()
      {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
          dialog.dismiss();
        }
      });
      AlertDialog dialog = builder.create();
      LayoutInflater inflater = LayoutInflater.from(getActivity());
      View view = inflater.inflate(R.layout.dialog_info_menu, null);
      bindShareButton(view);
      bindUpgradeButton(view);
      bindHomepageButton(view);

      dialog.setView(view);
      dialog.show();
    }
    catch (Exception ignored)
    {
    }

  }

  private void bindHomepageButton(View view)
  {
    if (view != null)
    {
      Button homepageBtn = (Button) view.findViewById(R.id.btn_homepage);
      // Opens IndexActivity; if starting it throws, the host shows the not-found message, and a
      // failure of that call is ignored too.
      homepageBtn.setOnClickListener(new View.OnClickListener()
      {
        MainActivity ma;

        @Override
        public void onClick(View v)
        {
          try
          {
            ma = (MainActivity) getActivity();
            Intent intent = new Intent(getActivity(), IndexActivity.class);
            startActivity(intent);
          }
          catch (Exception e)
          {
            try
            {
              ma.showErrorMessage(R.string.err_msg_not_found);
              Logger.error(TAG, e.getMessage());
            }
            catch (Exception ignored)
            {
            }
          }
        }
      });
    }
  }

  /**
   * onActivityCreated calls this first, so a restored fragment starts with no spinner.
   */
  private void hideProgress()
  {
    View rootView = getView();
    if (rootView != null)
    {
      View progress = rootView.findViewById(R.id.progress);
      if (progress != null)
      {
        progress.setVisibility(View.GONE);
      }
    }
  }


  /**
   * If listener is null after onDetach, the counter call throws and is logged, so the detail
   * screen is not opened either.
   */
  private final View.OnClickListener readMoreClickListener = new View.OnClickListener()
  {
    @Override
    public void onClick(View v)
    {
      try
      {
        listener.incrementInterstitialCounter();
        openDetailScreen();
      }
      catch (Exception e)
      {
        Logger.error(TAG, e.getMessage());
      }
    }
  };

  /**
   * Runs for every new view; both listeners are final fields, so the same instances are reused
   * across view recreations.
   */
  private void bindReadMoreButtons(View rootView)
  {
    if (rootView != null)
    {
      TextView readMore = (TextView) rootView.findViewById(R.id.wiki_read_more);
      readMore.setOnClickListener(readMoreClickListener);

      TextView reference = (TextView) rootView.findViewById(R.id.wiki_reference);
      reference.setOnClickListener(referenceClickListener);
    }
  }


  /**
   * Opens the base address wikiUrl, not the article link, through the host; a null or empty value,
   * or any exception, leaves the click without effect.
   */
  private final View.OnClickListener referenceClickListener = new View.OnClickListener()
  {
    @Override
    public void onClick(View v)
    {
      try
      {
        listener.incrementInterstitialCounter();
        if (wikiUrl != null && !wikiUrl.isEmpty())
        {
          listener.openWebPage(wikiUrl);
        }
      }
      catch (Exception ignored)
      {

      }
    }
  };

  /**
   * While loading, the content is dimmed to alpha 0.7; finishProgress restores it to 1.0. The
   * spinner is shown only if it is not already on screen.
   */
  private void showProgress()
  {
    View rootView = getView();
    if (rootView != null)
    {
      View progress = rootView.findViewById(R.id.progress);
      if (!progress.isShown())
      {
        progress.setVisibility(View.VISIBLE);
      }

      View scrollView = rootView.findViewById(R.id.wiki_scroll_view);
      if (scrollView != null)
      {
        scrollView.setAlpha(0.7f);
      }
    }
  }

  /**
   * Builds one text block: the header, a space, the title as a KeywordClickSpan, then each link
   * title after a blank line with its own span. For example, a header "Tags" and the title "Jazz"
   * give start 5 and end 9. If wikiTitle is still empty, the default text is shown instead.
   */
  private void renderInfoLinks(View rootView)
  {
    TextView infoLinksField = (TextView) rootView.findViewById(R.id.info_links);
    if (wikiTitle != null && !wikiTitle.isEmpty())
    {
      SpannableStringBuilder sb = new SpannableStringBuilder();

      // Render caption
      sb.append(getResources().getString(R.string.wiki_links_header));

      // Render keyword links
      sb.append(" ");
      int start = sb.length();
      int end = start + wikiTitle.length();
      sb.append(wikiTitle);
      KeywordClickSpan clickableSpan = new KeywordClickSpan(this, wikiTitle);
      sb.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

      // Render link titles
      if (this.linkTitles != null && !this.linkTitles.isEmpty())
      {
        for (String title : this.linkTitles)
        {
          sb.append("\n\n");
          start = sb.length();
          end = start + title.length();
          sb.append(title);

          clickableSpan = new KeywordClickSpan(this, title);
          sb.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
      }

      infoLinksField.setText(sb);
      // Without LinkMovementMethod, the clickable spans would not receive taps.
      infoLinksField.setMovementMethod(LinkMovementMethod.getInstance());
      // Stored so onSaveInstanceState can keep the rendered text.
      infoLinksText = sb;
    }
    else
    {
      String text = getResources().getString(R.string.wiki_links_default);
      infoLinksField.setText(text);
      infoLinksText = text;
    }
  }

  private void finishProgress()
  {
    View rootView = getView();
    if (rootView != null)
    {
      View progress = rootView.findViewById(R.id.progress);
      if (progress.isShown())
      {
        progress.setVisibility(View.GONE);
      }

      View scrollView = rootView.findViewById(R.id.wiki_scroll_view);
      if (scrollView != null)
      {
        scrollView.setAlpha(1.0f);
      }
    }
  }



  /**
   * Launch the detail screen for the current wiki page link.
   */
  final void openDetailScreen()
  {
    // Does nothing until a wiki result or a restored state has set wikiPageLink.
    if (wikiPageLink != null)
    {
      Intent intent = new Intent(getActivity(), InfoDetailActivity.class);
      intent.putExtra(InfoDetailActivity.EXTRA_URL, wikiPageLink);
      startActivity(intent);
    }
  }

  /**
   * A single receiver instance serves both actions; unregisterReceiver sets it to null, so a
   * second call does nothing.
   */
  private WikiSummaryReceiver wikiReceiver = new WikiSummaryReceiver(this);

  private void registerReceiver()
  {
    // Each action gets its own filter but the same receiver; the receiver itself decides what to
    // do for each action.
    String[] actions = {"dancenapp.ACTION_RESPONSE_WIKI_SUMMARY", "dancenapp.ACTION_LOAD_INFO_KEYWORD"};
    for (String action : actions)
    {
      IntentFilter infoFilter = new IntentFilter(action);
      LocalBroadcastManager.getInstance(getActivity())
        .registerReceiver(wikiReceiver, infoFilter);
    }
  }

  private void unregisterReceiver()
  {
    if (wikiReceiver != null)
    {
      LocalBroadcastManager.getInstance(getActivity())
        .unregisterReceiver(wikiReceiver);
      wikiReceiver = null;
    }
  }

  /**
   * The query runs only on first creation, because a restored instance already refilled its views
   * in onCreateView. The keyword is chosen as follows: a default playlist uses the app default; a
   * featured playlist uses its alias, then its default keyword, then the app default; a user
   * playlist uses its user keyword, then the app default; anything else, or no playlist, uses the
   * app default. For example, a featured playlist with an empty alias and the keyword "Blues"
   * queries "Blues".
   */
  @Override
  public void onActivityCreated(Bundle savedInstanceState)
  {
    Logger.verbose(TAG, "onActivityCreated");
    super.onActivityCreated(savedInstanceState);
    hideProgress();

    if (savedInstanceState == null)
    {
      showProgress();

      Context ctxt = getActivity().getApplicationContext();
      // listener is used without a null check here; it depends on the cast done in onCreate.
      VideoPlaylist playlist = listener.getMainData();
      String defaultKeyword = getResources().getString(R.string.wiki_default_keyword);
      if (playlist != null)
      {
        boolean isDefault = playlist.isDefaultType();
        boolean isFeatured = playlist.isFeatured();
        boolean isUsers = playlist.isUsers();
        if (isDefault)
        {
          loadWikiArticle(ctxt, defaultKeyword);
        }
        else if (isFeatured)
        {
          String aliasKeyword = playlist.getAliasKeyword();
          String keyword = playlist.getDefaultKeyword();
          if (aliasKeyword != null && !aliasKeyword.isEmpty())
          {
            loadWikiArticle(ctxt, aliasKeyword);
          }
          else if (keyword != null && !keyword.isEmpty())
          {
            loadWikiArticle(ctxt, keyword);
          }
          else
          {
            loadWikiArticle(ctxt, defaultKeyword);
          }
        }
        else if (isUsers)
        {
          // For user playlists the keyword is taken from getUserKeyword().
          String keyword = playlist.getUserKeyword();
          if (keyword != null && !keyword.isEmpty())
          {
            loadWikiArticle(ctxt, keyword);
          }
          else
          {
            loadWikiArticle(ctxt, defaultKeyword);
          }
        }
        else
        {
          loadWikiArticle(ctxt, defaultKeyword);
        }

      }
      else
      {
        loadWikiArticle(ctxt, defaultKeyword);
      }

    }

  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    Logger.verbose(TAG, "onCreate");
    super.onCreate(savedInstanceState);
    Activity activity = getActivity();
    try
    {
      // A wrong host type is rethrown as a ClassCastException with a message; other exceptions are
      // only logged and leave listener unset.
      listener = (RefreshableHost) activity;
    }
    catch (ClassCastException e)
    {
      throw new ClassCastException(activity.toString()
        + " must implement OnFragmentInteractionListener");
    }
    catch (Exception e)
    {
      Logger.error(TAG, e.getMessage());
    }

    setupActionBar();
    // The receiver is registered here and removed in onDestroy, so it listens for the fragment's
    // whole life, not only while its view exists.
    registerReceiver();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    Logger.verbose(TAG, "onCreateView");
    // The view is not attached here; the fragment manager adds it to the container itself.
    View rootView = inflater.inflate(R.layout.fragment_info, container, false);
    // Restores every saved field and puts it back into the views. linkTitles is not saved; only
    // its rendered text comes back, through infoLinksText.
    if (savedInstanceState != null)
    {
      wikiTitle = savedInstanceState.getString(InfoKey.WIKI_TITLE.name());
      wikiBody = savedInstanceState.getString(InfoKey.WIKI_BODY.name());
      wikiPageLink = savedInstanceState.getString(InfoKey.WIKI_URL.name());
      wikiUrl = savedInstanceState.getString(InfoKey.WIKI_WEB_URL.name());
      searchQuery = savedInstanceState.getString(InfoKey.WIKI_QUERY.name());
      wikiReference = savedInstanceState.getCharSequence(InfoKey.WIKI_REFERENCE.name());
      infoLinksText = savedInstanceState.getCharSequence(InfoKey.INFO_LINKS.name());

      TextView wikiTitleField = (TextView) rootView.findViewById(R.id.wiki_title);
      wikiTitleField.setText(wikiTitle);

      TextView wikiBodyField = (TextView) rootView.findViewById(R.id.wiki_body);
      wikiBodyField.setText(wikiBody);

      TextView wikiReferenceField = (TextView) rootView.findViewById(R.id.wiki_reference);
      wikiReferenceField.setText(wikiReference);

      TextView infoLinksField = (TextView) rootView.findViewById(R.id.info_links);
      infoLinksField.setText(infoLinksText);
    }

    bindReadMoreButtons(rootView);

    return rootView;
  }

  @Override
  public void onDestroy()
  {
    Logger.verbose(TAG, "onDestroy");
    super.onDestroy();
    // This is the counterpart of registerReceiver in onCreate.
    unregisterReceiver();
  }

  @Override
  public void onDetach()
  {
    Logger.verbose(TAG, "onDetach");
    super.onDetach();
    // After this, the upgrade button's null check blocks calls, while the read-more and reference
    // handlers catch the exception instead.
    listener = null;
  }


  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    Logger.verbose(TAG, "onSaveInstanceState");
    super.onSaveInstanceState(outState);
    // Each value is saved under its InfoKey name, which onCreateView reads back.
    outState.putString(InfoKey.WIKI_TITLE.name(), wikiTitle);
    outState.putString(InfoKey.WIKI_BODY.name(), wikiBody);
    // The detail page link is stored under WIKI_URL, the site's base address under WIKI_WEB_URL.
    outState.putString(InfoKey.WIKI_URL.name(), wikiPageLink);
    outState.putString(InfoKey.WIKI_WEB_URL.name(), wikiUrl);
    outState.putString(InfoKey.WIKI_QUERY.name(), searchQuery);
    outState.putCharSequence(InfoKey.WIKI_REFERENCE.name(), wikiReference);
    outState.putCharSequence(InfoKey.INFO_LINKS.name(), infoLinksText);
  }

  /**
   * The host activity, cast in onCreate and set to null in onDetach.
   */
  RefreshableHost listener;
}
