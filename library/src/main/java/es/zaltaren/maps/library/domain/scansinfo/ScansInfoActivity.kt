/*
 * Shows beacon and Wi-Fi scans as two ViewPager tabs and connects them to the ScansInfoPresenter.
 * Presenter callbacks are passed to the matching tab fragment. Menu, search and favourites actions
 * go to the presenter method for whichever page is currently showing. The presenter listener is
 * registered in onStart and unregistered in onStop. The floating button switches the presenter
 * between paused and resumed.
 */
package es.zaltaren.maps.library.domain.scansinfo

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout
import es.zaltaren.maps.internal.BeaconScanListener
import es.zaltaren.maps.internal.LayoutFilterDialog
import es.zaltaren.maps.internal.ScanListener
import es.zaltaren.maps.internal.ScansInfoPresenter
import es.zaltaren.maps.internal.ScansView
import es.zaltaren.maps.internal.StringSetStore
import es.zaltaren.maps.internal.AppTheme
import es.zaltaren.maps.internal.ThemeManager
import es.zaltaren.maps.internal.ViewUtils
import es.zaltaren.maps.internal.WifiScanListener
import es.zaltaren.maps.library.R
import es.zaltaren.maps.library.domain.scansinfo.common.BleScansFragment
import es.zaltaren.maps.library.domain.scansinfo.common.WifiScansFragment
import es.zaltaren.sdk.internal.debug.sensor.BeaconScan
import es.zaltaren.sdk.internal.debug.sensor.WifiScan
import kotlin.jvm.JvmStatic

internal class ScansInfoActivity : AppCompatActivity(), ScanListener, StringSetStore,
  ThemeManager.ThemeListener {

  companion object {
    // Intent extra holding the index of the tab to open
    private const val TAB = "TAB"

    /**
     * The tab's index is stored as an int extra; getSelectedTab reads it back and returns 0, the
     * BLE tab, when the extra is absent.
     */
    @JvmStatic
    fun createIntent(context: Context, tab: Tab) = Intent(context, ScansInfoActivity::class.java).apply {
      putExtra(TAB, tab.index)
    }

    fun getSelectedTab(intent: Intent) = intent.getIntExtra(TAB, 0)
  }

  /**
   * Built when the activity object is constructed, before onCreate, with this activity passed in.
   * The presenter's scan, layout and summary callbacks arrive in the overrides at the end of this
   * class.
   */
  val presenter: ScansInfoPresenter = ScansInfoPresenter.build(this)

  /**
   * Each tab owns one fragment instance created with the enum, so every call returns that same
   * object; a recreated activity replaces it with the one its fragment manager restored. The index
   * must equal the tab's pager position, since the adapter and all menu routing compare against it.
   */
  enum class Tab(val index: Int, var fragment: Fragment, val title: String) {
    BLE(0, BleScansFragment(), "Beacons"), WIFI(1, WifiScansFragment(), "Wi-Fi"),
  }

  lateinit var sectionsPagerAdapter: SectionsPagerAdapter

  private inner class PageChangeListener(private val activity: ScansInfoActivity) :
    ViewPager.OnPageChangeListener {

    /**
     * Runs on every page switch. Resetting the presenter filters and clearing and collapsing the
     * search view stop a query typed on one tab from carrying over to the other. The search
     * members stay null until the options menu exists, which is why they use safe calls.
     */
    override fun onPageSelected(position: Int) {
      activity.updateToolbarTitle(position)
      activity.updateFilterVisibility(position)
      activity.presenter.resetFilters()
      searchView?.setQuery("", false)
      searchView?.clearFocus()
      searchMenuItem?.collapseActionView()
    }

    override fun onPageScrolled(
      position: Int,
      positionOffset: Float,
      positionOffsetPixels: Int,
    ) {
    }

    override fun onPageScrollStateChanged(state: Int) {}
  }

  /**
   * Maps pager positions to tabs by index, so any position other than 0 or 1 throws. getCount
   * follows the enum size, so a new Tab entry also needs a branch in getItem and getPageTitle.
   */
  inner class SectionsPagerAdapter constructor(fm: FragmentManager) :
    FragmentPagerAdapter(fm) {
    override fun getItem(position: Int): Fragment {
      return if (position == Tab.BLE.index) Tab.BLE.fragment
      else if (position == Tab.WIFI.index) Tab.WIFI.fragment
      else throw IllegalArgumentException(getString(R.string.zaltaren_exception_wrong_page))
    }

    override fun getCount() = Tab.values().size

    override fun getPageTitle(position: Int) = when (position) {
      Tab.BLE.index -> Tab.BLE.title
      Tab.WIFI.index -> Tab.WIFI.title
      else -> throw IllegalArgumentException(getString(R.string.zaltaren_exception_wrong_page))
    }
  }

  /**
   * These stay null until onCreateOptionsMenu assigns them; every use goes through a safe call.
   */
  var searchView: SearchView? = null
  var searchMenuItem: MenuItem? = null
  var favouritesMenuItem: MenuItem? = null
  var optionsMenu: Menu? = null

  /**
   * True while the presenter is delivering scans; only the floating button changes it.
   */
  var playing: Boolean = true

  /**
   * Flips the state, then tells the presenter. For example, with playing true a tap sets it false,
   * calls pause(), and updateFab shows the play icon on green.
   */
  fun onFabClick(view: View) {
    playing = playing.not()
    if (playing) presenter.resume() else presenter.pause()
    updateFab()
  }

  /**
   * The icon shows what the next tap will do: a red pause icon while playing, a green play icon
   * while paused.
   */
  private fun updateFab() {
    val iconId =
      if (playing) R.drawable.zaltaren_ic_pause_black_24dp else R.drawable.zaltaren_ic_play_arrow_black_24dp
    findViewById<FloatingActionButton>(R.id.fab)
      .setImageDrawable(
        ContextCompat.getDrawable(
          /* context = */ this,
          /* id = */ iconId
        )
      )
    val color = if (playing) R.color.zaltaren_red else R.color.zaltaren_green
    findViewById<FloatingActionButton>(R.id.fab)
      .setBackgroundTintList(
        ContextCompat.getColorStateList(
          /* context = */ this,
          /* id = */ color
        )
      )
  }

  /**
   * Sends the query only to the list of the current page. Any other index is ignored here instead
   * of throwing.
   */
  private fun applySearchQuery(query: String) {
    when (findViewById<ViewPager>(R.id.viewPager).currentItem) {
      Tab.BLE.index -> presenter.setBeaconQuery(query)
      Tab.WIFI.index -> presenter.setWifiQuery(query)
    }
  }

  /**
   * Toggles the label by comparing it with the show-favourites text. Any other title becomes "show
   * favourites", and nothing changes while the menu item is null.
   */
  private fun updateFavouritesMenuTitle() {
    val itemTitle = if (favouritesMenuItem?.title == getString(R.string.zaltaren_show_favourites)) {
      R.string.zaltaren_show_all
    } else {
      R.string.zaltaren_show_favourites
    }
    this.favouritesMenuItem?.title = getString(itemTitle)
  }

  /**
   * Called on resume and on every page change; an unknown index throws.
   */
  private fun updateToolbarTitle(tabSelected: Int) {
    val title = when (tabSelected) {
      Tab.BLE.index -> getString(R.string.zaltaren_beacon_scans)
      Tab.WIFI.index -> getString(R.string.zaltaren_wifi_scans)
      else -> throw IllegalArgumentException(getString(R.string.zaltaren_exception_wrong_page))
    }
    findViewById<Toolbar>(R.id.toolbar).title = title
  }

  /**
   * Only the BLE tab offers the layout filter. Before the menu exists optionsMenu is null and this
   * does nothing, so onCreateOptionsMenu applies it again.
   */
  private fun updateFilterVisibility(tabSelected: Int) {
    when (tabSelected) {
      Tab.BLE.index -> optionsMenu?.findItem(R.id.action_filter)?.isVisible = true
      Tab.WIFI.index -> optionsMenu?.findItem(R.id.action_filter)?.isVisible = false
      else -> throw IllegalArgumentException(getString(R.string.zaltaren_exception_wrong_page))
    }
  }

  /**
   * After recreation the fragment manager restores its own fragment instances. The next line
   * rebinds each Tab to the restored instance of the same class, so scan updates and favourite
   * subscriptions reach the fragments actually shown. This relies on each tab using a different
   * fragment class, and it must run before the adapter and the subscriptions use Tab.fragment.
   */
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    supportFragmentManager.fragments.forEach { fragment -> Tab.values().find { it.fragment.javaClass == fragment.javaClass }?.fragment = fragment }
    setContentView(R.layout.zaltaren_activity_sensors_info)
    setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

    sectionsPagerAdapter = SectionsPagerAdapter(supportFragmentManager)

    findViewById<ViewPager>(R.id.viewPager).adapter = sectionsPagerAdapter
    findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(findViewById<ViewPager>(R.id.viewPager))

    // The listener is added after this line, so the first page chosen from the intent does not
    // trigger the filter reset; onResume sets the title instead.
    findViewById<ViewPager>(R.id.viewPager).currentItem = getSelectedTab(intent)

    findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(PageChangeListener(this))

    findViewById<FloatingActionButton>(R.id.fab).setOnClickListener { onFabClick(it) }

    (Tab.BLE.fragment as ScansView<*>).subscribeFavouritesChanges(this)
    (Tab.WIFI.fragment as ScansView<*>).subscribeFavouritesChanges(this)

    ThemeManager.prepareCurrentTheme(this)
  }

  /**
   * The non-null assertion requires a theme. The tab indicator takes the primary colour only when
   * the theme defines colours.
   */
  override fun prepareTheme(theme: AppTheme?) {
    ViewUtils.applyTheme(this, theme)
    theme!!.colors?.let { colors ->
      findViewById<TabLayout>(R.id.tabLayout).setSelectedTabIndicatorColor(colors.primary)
    }
  }

  /**
   * add, remove and getAll all act on the favourites of the page currently showing, and throw for
   * an unknown page index.
   */
  override fun add(favourite: String) {
    when (findViewById<ViewPager>(R.id.viewPager).currentItem) {
      Tab.BLE.index -> presenter.addBeaconFavourite(favourite)
      Tab.WIFI.index -> presenter.addWifiFavourite(favourite)
      else -> throw IllegalArgumentException(getString(R.string.zaltaren_exception_wrong_page))
    }
  }

  override fun remove(favourite: String) {
    when (findViewById<ViewPager>(R.id.viewPager).currentItem) {
      Tab.BLE.index -> presenter.removeBeaconFavourite(favourite)
      Tab.WIFI.index -> presenter.removeWifiFavourite(favourite)
      else -> throw IllegalArgumentException(getString(R.string.zaltaren_exception_wrong_page))
    }
  }

  override fun getAll(): Set<String> {
    return when (findViewById<ViewPager>(R.id.viewPager).currentItem) {
      Tab.BLE.index -> presenter.getBeaconFavourites()
      Tab.WIFI.index -> presenter.getWifiFavourites()
      else -> throw IllegalArgumentException(getString(R.string.zaltaren_exception_wrong_page))
    }
  }

  /**
   * Scans are only received between onStart and onStop, so a hidden activity receives no updates.
   */
  override fun onStart() {
    super.onStart()
    presenter.registerListener()
  }

  override fun onResume() {
    super.onResume()
    updateToolbarTitle(findViewById<ViewPager>(R.id.viewPager).currentItem)
  }

  override fun onStop() {
    super.onStop()
    presenter.unregisterListener()
  }

  /**
   * Keeps the menu so later page switches can toggle the filter item, then applies the visibility
   * for the current page right away.
   */
  override fun onCreateOptionsMenu(menu: Menu): Boolean {
    // Inflate the menu; this adds items to the action bar if it is present.
    menuInflater.inflate(R.menu.zaltaren_menu_activity_sensors_info, menu)
    optionsMenu = menu
    updateFilterVisibility(findViewById<ViewPager>(R.id.viewPager).currentItem)

    favouritesMenuItem =  menu.findItem(R.id.action_filter_favourites)

    // Searchable component
    searchMenuItem = menu.findItem(R.id.action_search)
    // The cast is not nullable, so the menu must contain action_search with a SearchView action
    // view or this throws.
    searchView = searchMenuItem?.actionView as SearchView
    // Both callbacks apply the query, so the list filters on every keystroke. Submit returns true
    // to consume the event; a text change returns false and leaves default handling in place.
    searchView?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
      override fun onQueryTextSubmit(query: String): Boolean {
        applySearchQuery(query)
        return true
      }

      override fun onQueryTextChange(newText: String): Boolean {
        applySearchQuery(newText)
        return false
      }
    })

    return true
  }

  /**
   * The filter item only acts on the BLE tab. The favourites item toggles the presenter state and
   * then flips the item title to match. The result always comes from super.
   */
  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    when (item.itemId) {
      R.id.action_filter -> {
        when (findViewById<ViewPager>(R.id.viewPager).currentItem) {
          Tab.BLE.index -> presenter.showBeaconLayouts()
          else -> {}
        }
      }
      R.id.action_filter_favourites -> {
        when (findViewById<ViewPager>(R.id.viewPager).currentItem) {
          Tab.BLE.index -> presenter.toggleBeaconFavourites()
          Tab.WIFI.index -> presenter.toggleWifiFavourites()
        }
        updateFavouritesMenuTitle()
      }
    }
    return super.onOptionsItemSelected(item)
  }

  /**
   * Each scan or summary callback casts the tab's fragment to its listener type. This reaches the
   * instance rebound in onCreate.
   */
  override fun onBeaconScans(beaconScans: List<BeaconScan>) {
    (Tab.BLE.fragment as BeaconScanListener).updateScans(beaconScans)
  }

  override fun onWifiScans(wifiScans: List<WifiScan>) {
    (Tab.WIFI.fragment as WifiScanListener).updateScans(wifiScans)
  }

  /**
   * The dialog starts with the given selection, and the chosen set is handed back to the
   * presenter.
   */
  override fun onBeaconLayouts(layoutIds: List<String>, selectedLayouts: Set<String>) {
    LayoutFilterDialog(layoutIds, selectedLayouts).show(this) { presenter.setBeaconLayouts(it) }
  }

  /**
   * The counts pass straight through; for example, 3 filtered out of 10 total lets the fragment
   * show both numbers.
   */
  override fun onBeaconSummaryChanged(
    filteredScans: Int,
    totalScans: Int,
    showFavourites: Boolean,
  ) {
    (Tab.BLE.fragment as BeaconScanListener).showScansSummary(
      filteredScans,
      totalScans,
      showFavourites,
    )
  }

  override fun onWifiSummaryChanged(
    filteredScans: Int,
    totalScans: Int,
    showFavourites: Boolean,
  ) {
    (Tab.WIFI.fragment as WifiScanListener).showScansSummary(
      filteredScans,
      totalScans,
      showFavourites,
    )
  }
}
