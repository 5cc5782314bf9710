/*
 * Builds a debug screen that shows the app's UI atoms and components, each bound to fixed sample
 * data so their variants can be compared side by side. When the controller attaches, it titles the
 * toolbar and replaces items with a list of DebugCell.CustomViewCell entries. Each entry holds a
 * provideView lambda that creates a view, binds a hard-coded model and returns the view, so no
 * sample view exists until that lambda runs. Taps on the samples only raise toasts, except for the
 * segmented control, which rebinds itself through createFilterSegment. toolbar and items are
 * inherited from BaseDebugController and are set only after the super call.
 */
package com.obletix.ciapp.ui.debug

import android.annotation.SuppressLint
import android.content.res.ColorStateList
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast

import androidx.core.content.ContextCompat

import app.ui.binding.SecondaryButtonBinding
import app.ui.atoms.BasicCellUIModel
import app.ui.atoms.BasicCellView
import app.ui.atoms.BottomSheetUIModel
import app.ui.atoms.CustomSegmentedControlUIModel
import app.ui.atoms.CustomSegmentedControlView
import app.ui.atoms.InfoBoxUIModel
import app.ui.atoms.InfoBoxView
import app.ui.atoms.ListItemUIModel
import app.ui.atoms.ListItemView
import app.ui.atoms.ListSeparatorView
import app.ui.atoms.OfferDescriptionUIModel
import app.ui.atoms.OfferDescriptionView
import app.ui.atoms.OfferDetailsHeaderUIModel
import app.ui.atoms.OfferDetailsHeaderView
import app.ui.atoms.OrderedListItemUIModel
import app.ui.atoms.OrderedListItemView
import app.ui.atoms.ProfileAuthenticationUIModel
import app.ui.atoms.ProfileAuthenticationView
import app.ui.atoms.ProfileButtonUIModel
import app.ui.atoms.ProfileButtonView
import app.ui.atoms.SavingsInfoView
import app.ui.atoms.SearchBarUIModel
import app.ui.atoms.TitleHeaderUIModel
import app.ui.atoms.TrailingIconStyle
import app.ui.atoms.UserJourneyUIModel
import app.ui.atoms.UserJourneyView
import app.ui.components.OrderedListItemContainerUIModel
import app.ui.components.ProfileListHeaderUIModel
import app.ui.components.ProfileListHeaderView
import app.ui.components.ToolbarUIModel
import app.ui.navigation.NavigationTab
import app.text.links.TextLinkSpan
import app.ui.text.Value
import app.debug.cells.DebugCell
import app.imageloader.ImageSource
import app.ui.text.setText

import com.obletix.ciapp.R
import com.obletix.ciapp.common.StringSource
import com.obletix.ciapp.common.views.debug.BaseDebugController
import com.obletix.ciapp.rebates.model.OfferModel
import com.obletix.ciapp.ui.atoms.BottomSheetView
import com.obletix.ciapp.ui.atoms.ListSeparatorUIModel
import com.obletix.ciapp.ui.atoms.ProgressBarUIModel
import com.obletix.ciapp.ui.atoms.ProgressBarView
import com.obletix.ciapp.ui.atoms.SearchBarView
import com.obletix.ciapp.ui.atoms.TitleHeaderView
import com.obletix.ciapp.ui.helpers.spannable.AttributedString
import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView

import app.ui.text.resolve
import app.ui.text.setTextColor

/**
 * Keeps no state of its own. Everything shown is built inside onAttach, so every attach rebuilds
 * the toolbar model and the whole sample list from scratch.
 */
class UIAtomsDebugController : BaseDebugController() {
  /**
   * The lint suppression covers the literal English strings assigned straight to view text, such
   * as the button labels below, which are not read from string resources.
   */
  @SuppressLint("SetTextI18n")
  override fun onAttach(view: View) {
    super.onAttach(view)

    // The title is a literal StringSource.String rather than a resource, so it is not translated.
    toolbar.bind(
      ToolbarUIModel(
        title = StringSource.String("Debug UI > Atoms")
      )
    )
    // Assigning a new list replaces any cells set before. Each CustomViewCell takes a provideView
    // lambda, some of which receive the parent view, plus a flag that is false for most samples;
    // the two cells that omit it rely on its default. Inside a view's apply block, a bare context
    // resolves to that view's own context. A context!! outside such a block reads the controller's
    // context and throws a NullPointerException if it is null when the lambda runs.
    items = (
      listOf(
        // Custom Segmented Control
        DebugCell.CustomViewCell(
          provideView = {
            val segmentedControl = CustomSegmentedControlView(context!!)
            segmentedControl.bind(createFilterSegment(0, segmentedControl))
            segmentedControl
          },
          false
        ),
        // Buttons
        DebugCell.CustomViewCell(
          provideView = {
            MaterialButton(context!!).apply {
              // The button is built in code with no style argument, so it shows the theme's
              // default MaterialButton look, against which the inflated secondary style below can
              // be compared.
              text = "Default style"
            }
          }
        ),
        DebugCell.CustomViewCell(
          provideView = { parent ->
            SecondaryButtonBinding.inflate(LayoutInflater.from(context), parent).apply {
              // The binding is inflated with the parent handed in by the cell, and the lambda
              // returns binding.button rather than the binding itself. The ?. call leaves the icon
              // null if there is no context at that moment.
              button.icon = context?.getDrawable(R.drawable.com_appboy_inappmessage_button_close)
              button.text = "Secondary style"
            }.button
          },
          false
        ),
        DebugCell.CustomViewCell(
          provideView = { parent ->
            SecondaryButtonBinding.inflate(LayoutInflater.from(context), parent).apply {
              button.icon = context?.getDrawable(R.drawable.com_appboy_inappmessage_button_close)
              button.text = "Secondary style (activated)"
              // Setting isActivated adds the activated state to the button's drawable state, so
              // this cell differs from the previous one only in that state and its label.
              button.isActivated = true
            }.button
          },
          false
        ),
        DebugCell.CustomViewCell(
          provideView = {
            ListSeparatorView(context!!).apply {
              // The three separators step through style and size: plain small, then plain large,
              // then grouped large.
              bind(
                ListSeparatorUIModel(
                  ListSeparatorUIModel.Style.PLAIN,
                  ListSeparatorUIModel.Size.SMALL
                )
              )
            }
          },
          false
        ),
        DebugCell.CustomViewCell(
          provideView = {
            ListSeparatorView(context!!).apply {
              bind(
                ListSeparatorUIModel(
                  ListSeparatorUIModel.Style.PLAIN,
                  ListSeparatorUIModel.Size.LARGE
                )
              )
            }
          },
          false
        ),
        DebugCell.CustomViewCell(
          provideView = {
            ListSeparatorView(context!!).apply {
              bind(
                ListSeparatorUIModel(
                  ListSeparatorUIModel.Style.GROUPED,
                  ListSeparatorUIModel.Size.LARGE
                )
              )
            }
          },
          false
        ),
        DebugCell.CustomViewCell(
          provideView = {
            TitleHeaderView(context!!).apply {
              // This and the next three title headers vary one input at a time. The next one uses
              // a local drawable instead of a URL. The one after keeps the URL but turns
              // isSquiggleImageVisible off. The fourth uses a long title to check wrapping over the
              // image.
              bind(
                TitleHeaderUIModel(
                  title = StringSource.String("Link Safeway Card"),
                  titleImage = ImageSource.UrlSource(
                    "https://images.example/cms/2016/09/Safeway1.jpg"
                  ),
                  isSquiggleImageVisible = true,
                  dotPatternXOffset = -0.106f
                )
              )
            }
          },
          false
        ),
        DebugCell.CustomViewCell(
          provideView = {
            TitleHeaderView(context!!).apply {
              bind(
                TitleHeaderUIModel(
                  title = StringSource.String("Upload Costco Receipt"),
                  titleImage = ImageSource.DrawableSource(R.drawable.ic_receipt),
                  isSquiggleImageVisible = true,
                  dotPatternXOffset = 0.757f
                )
              )
            }
          },
          false
        ),
        DebugCell.CustomViewCell(
          provideView = {
            TitleHeaderView(context!!).apply {
              bind(
                TitleHeaderUIModel(
                  title = StringSource.String("Link Safeway Card"),
                  titleImage = ImageSource.UrlSource(
                    "https://images.example/cms/2016/09/Safeway1.jpg"
                  ),
                  isSquiggleImageVisible = false,
                  dotPatternXOffset = -0.106f
                )
              )
            }
          },
          false
        ),
        DebugCell.CustomViewCell(
          provideView = {
            TitleHeaderView(context!!).apply {
              bind(
                TitleHeaderUIModel(
                  title = StringSource.String("Link Safeway Safeway Safeway Safeway Safeway Card"),
                  titleImage = ImageSource.UrlSource(
                    "https://images.example/cms/2016/09/Safeway1.jpg"
                  ),
                  isSquiggleImageVisible = true,
                  dotPatternXOffset = -0.106f
                )
              )
            }
          },
          false
        ),
        DebugCell.CustomViewCell(
          provideView = {
            TitleHeaderView(context!!).apply {
              // A null titleImage, with isSquiggleImageVisible still true, covers the header with no
              // image at all.
              bind(
                TitleHeaderUIModel(
                  title = StringSource.String("Forgot Password"),
                  titleImage = null,
                  isSquiggleImageVisible = true,
                  dotPatternXOffset = 0.74f
                )
              )
            }
          },
          false
        ),
        // Search bar (Rebates)
        DebugCell.CustomViewCell(
          provideView = {
            SearchBarView(context!!).apply {
              // No resultText is passed here, so the model's default applies. tabInfo is Rebates
              // here and Redeem in the next sample.
              bind(
                SearchBarUIModel(
                  tabInfo = NavigationTab.Rebates,
                  hint = StringSource.String("Search Offers")
                )
              )
            }
          },
          false
        ),
        // Search bar (Redeem)
        DebugCell.CustomViewCell(
          provideView = {
            SearchBarView(context!!).apply {
              // Unlike the Rebates sample, this one also fills resultText, so
              // both bar layouts can be compared.
              bind(
                SearchBarUIModel(
                  tabInfo = NavigationTab.Redeem,
                  hint = StringSource.String("Search Stores"),
                  resultText = StringSource.String("2 results")
                )
              )
            }
          },
          false
        ),
        // Profile authentication message
        DebugCell.CustomViewCell(
          provideView = {
            ProfileAuthenticationView(context!!).apply {
              // Both callbacks only show a long toast naming the tapped action, and showTopDivider
              // is turned off.
              bind(
                ProfileAuthenticationUIModel(
                  joinTapped = {
                    Toast.makeText(context, "Join Tapped", Toast.LENGTH_LONG).show()
                  },
                  signInTapped = {
                    Toast.makeText(context, "Sign In Tapped", Toast.LENGTH_LONG).show()
                  },
                  showTopDivider = false
                )
              )
            }
          },
          false
        ),
        DebugCell.CustomViewCell(
          provideView = {
            ProfileButtonView(context!!).apply {
              // The five profile buttons start from this minimal one, with only a title and a tap
              // handler. Each later one adds or changes optional fields: an icon and subtitle, an
              // external-link trailing icon, a custom title colour with no trailing icon, and a
              // complementary label with a chevron.
              bind(
                ProfileButtonUIModel(
                  title = StringSource.String("Help"),
                  buttonTapped = {
                    Toast.makeText(context, "Help Button Tapped", Toast.LENGTH_LONG).show()
                  }
                )
              )
            }
          },
          false
        ),
        DebugCell.CustomViewCell(
          provideView = {
            ProfileButtonView(context!!).apply {
              // In a Kotlin string a $ before a name starts a template, so the subtitle escapes
              // each one as \$ to print the characters literally.
              bind(
                ProfileButtonUIModel(
                  title = StringSource.String("Payout History"),
                  titleIcon = ImageSource.DrawableSource(R.drawable.ic_validation_valid),
                  subtitle = StringSource.String("Look at your \$\$!!"),
                  buttonTapped = {
                    Toast.makeText(
                      context,
                      "Payout History Button Tapped",
                      Toast.LENGTH_LONG
                    ).show()
                  }
                )
              )
            }
          },
          false
        ),
        DebugCell.CustomViewCell(
          provideView = {
            ProfileButtonView(context!!).apply {
              // ExternalLinkIconStyle only selects the trailing icon. The tap handler still just
              // shows a toast and opens nothing.
              bind(
                ProfileButtonUIModel(
                  title = StringSource.String("Store-Specific Coupons"),
                  targetType = TrailingIconStyle.ExternalLinkIconStyle,
                  buttonTapped = {
                    Toast.makeText(
                      context,
                      "Store-Specific Coupons Button Tapped",
                      Toast.LENGTH_LONG
                    ).show()
                  }
                )
              )
            }
          },
          false
        ),
        DebugCell.CustomViewCell(
          provideView = {
            ProfileButtonView(context!!).apply {
              // The colour is passed as a resource id wrapped in Value.ResValue, not as a resolved
              // colour int. NoIconStyle leaves the row without a trailing icon.
              bind(
                ProfileButtonUIModel(
                  title = StringSource.String("Sign out"),
                  titleColor = Value.ResValue(R.color.colorE00062),
                  targetType = TrailingIconStyle.NoIconStyle,
                  buttonTapped = {
                    Toast.makeText(
                      context,
                      "Sign out Button Tapped",
                      Toast.LENGTH_LONG
                    ).show()
                  }
                )
              )
            }
          },
          false
        ),
        DebugCell.CustomViewCell(
          provideView = {
            ProfileButtonView(context!!).apply {
              // complementaryLabel is filled with "None", and ChevronIconStyle is set explicitly
              // rather than left to the model default.
              bind(
                ProfileButtonUIModel(
                  title = StringSource.String("ZIP Code"),
                  complementaryLabel = StringSource.String("None"),
                  targetType = TrailingIconStyle.ChevronIconStyle,
                  buttonTapped = {
                    Toast.makeText(
                      context,
                      "Sign out Button Tapped",
                      Toast.LENGTH_LONG
                    ).show()
                  }
                )
              )
            }
          },
          false
        ),
        DebugCell.CustomViewCell(
          provideView = {
            MaterialTextView(context!!).apply {
              // setText is the imported app.ui.text extension that takes an AttributedString. The
              // appends run in order, so the plain prompt comes first and only the second piece
              // carries the TextLinkSpan. Clicking that piece shows a toast instead of navigating.
              setText(
                AttributedString().apply {
                  append(StringSource.String("Haven't signed up? "))
                  append(
                    StringSource.String("Sign up now ›"),
                    TextLinkSpan(
                      context = context,
                      textColor = Value.ResValue(R.color.colorPrimary),
                      hoverColor = Value.ResValue(R.color.colorPrimaryDark),
                      onClick = {
                        Toast.makeText(context, "Sign up now > clicked", Toast.LENGTH_LONG).show()
                      }
                    )
                  )
                }
              )
            }
          }
        ),
        DebugCell.CustomViewCell(
          provideView = {
            ProfileListHeaderView(context!!).apply {
              // The background is set on the view directly, outside the model.
              // ContextCompat.getColor first turns the resource id into a colour int. Both list
              // header samples use the same background colour.
              setBackgroundColor(
                ContextCompat.getColor(context, R.color.colorFDF8F2)
              )
              bind(
                ProfileListHeaderUIModel(
                  title = StringSource.String("More from ShopSaver"),
                  color = Value.ResValue(R.color.profileButtonView_subtitle_textColor)
                )
              )
            }
          },
          false
        ),
        DebugCell.CustomViewCell(
          provideView = {
            ProfileListHeaderView(context!!).apply {
              setBackgroundColor(
                ContextCompat.getColor(context, R.color.colorFDF8F2)
              )
              // The subtitle forms two bullet lines from bullet and tab characters separated by a
              // newline. This header adds an icon and a subtitle, unlike the title-only header
              // above.
              bind(
                ProfileListHeaderUIModel(
                  title = StringSource.String("To get cash back:"),
                  icon = ImageSource.DrawableSource(R.drawable.ic_validation_invalid),
                  subtitle = StringSource.String("•\tVerify your ShopSaver account\n•\tLink your PayPal account"),
                  color = Value.ResValue(R.color.textInputView_error_textColor)
                )
              )
            }
          },
          false
        ),
        DebugCell.CustomViewCell(
          provideView = {
            SavingsInfoView(context!!).apply {
              // SavingsInfoView gets no model; its binding's text view and divider are set
              // directly. "$0.00" prints literally because a $ followed by a digit does not start
              // a Kotlin string template. GONE removes the divider from layout instead of only
              // hiding it.
              binding.savingsTextView.setText(StringSource.String("$0.00"))
              binding.topDivider.visibility = View.GONE
            }
          },
          false
        ),
        DebugCell.CustomViewCell(
          provideView = {
            UserJourneyView(context!!).apply {
              // The two user-journey samples share the email and the divider setting. They differ
              // only in subtitle type: NormalSubtitle here and WarningSubtitle in the next sample.
              bind(
                UserJourneyUIModel(
                  email = StringSource.String("alex.sample@mail.example"),
                  subtitle = UserJourneyUIModel.UserJourneySubtitle.NormalSubtitle(
                    StringSource.String(
                      "Edit account information, PayPal, ZIP"
                    )
                  ),
                  showTopDivider = false
                )
              )
            }
          },
          false
        ),
        DebugCell.CustomViewCell(
          provideView = {
            UserJourneyView(context!!).apply {
              bind(
                UserJourneyUIModel(
                  email = StringSource.String("alex.sample@mail.example"),
                  subtitle = UserJourneyUIModel.UserJourneySubtitle.WarningSubtitle(
                    StringSource.String("2 steps left to get paid")
                  ),
                  showTopDivider = false
                )
              )
            }
          },
          false
        ),
        DebugCell.CustomViewCell(
          provideView = {
            InfoBoxView(context!!).apply {
              // StringSource.Res leaves the string resource id unresolved in the model. The next
              // sample instead resolves its text at once with context.getString and wraps the
              // result as a plain string.
              bind(
                InfoBoxUIModel(
                  description = StringSource.Res(R.string.offersSearchScreen_emptySearch_text)
                )
              )
            }
          },
          false
        ),
        DebugCell.CustomViewCell(
          provideView = {
            InfoBoxView(context!!).apply {
              // descriptionSpan gets a sample value here, while the first info box leaves it at
              // its default.
              bind(
                InfoBoxUIModel(
                  description = StringSource.String(
                    context.getString(R.string.offersSearchScreen_noMatchingOffers_text)
                  ),
                  descriptionSpan = StringSource.String("xyz1234")
                )
              )
            }
          },
          false
        ),
        DebugCell.CustomViewCell(
          provideView = {
            InfoBoxView(context!!).apply {
              // This box has a title and a single Retry action, and the action only shows a short
              // toast.
              bind(
                InfoBoxUIModel(
                  title = StringSource.String("Oops!"),
                  description = StringSource.String("Something went wrong\ntest error message\nplease retry later"),
                  actionButtons = listOf(
                    InfoBoxUIModel.ActionButton(
                      title = StringSource.String("Retry"),
                      buttonTapped = {
                        Toast.makeText(
                          context,
                          "Retry clicked",
                          Toast.LENGTH_SHORT
                        ).show()
                      }
                    )
                  )
                )
              )
            }
          },
          false
        ),
        DebugCell.CustomViewCell(
          provideView = {
            InfoBoxView(context!!).apply {
              // The two action buttons are listed in the order given. HighlightedStyle replaces
              // the default style that the boxes above use.
              bind(
                InfoBoxUIModel(
                  description = StringSource.String("It can take 7 days for redemptions to process. If you don't see a redemption here after 7 days, let us know."),
                  actionButtons = listOf(
                    InfoBoxUIModel.ActionButton(
                      title = StringSource.String("Contact Customer Care"),
                      buttonTapped = {
                        Toast.makeText(context, "Contact Customer Care clicked", Toast.LENGTH_SHORT)
                          .show()
                      }
                    ),
                    InfoBoxUIModel.ActionButton(
                      title = StringSource.String("See FAQ"),
                      buttonTapped = {
                        Toast.makeText(context, "See FAQ clicked", Toast.LENGTH_SHORT)
                          .show()
                      }
                    )
                  ),
                  style = InfoBoxUIModel.InfoBoxStyle.HighlightedStyle
                )
              )
            }
          },
          false
        ),
        DebugCell.CustomViewCell(
          provideView = {
            InfoBoxView(context!!).apply {
              // AccentStyle takes its colour from the Redeem tab's accentHighContrastColor, so the
              // box's accent follows that tab. All three texts come from string resources.
              bind(
                InfoBoxUIModel(
                  title = StringSource.Res(R.string.unlistedRetailer_title_label),
                  description = StringSource.Res(R.string.unlistedRetailer_description_label),
                  actionButtons = listOf(
                    InfoBoxUIModel.ActionButton(
                      title = StringSource.Res(R.string.unlistedRetailer_uploadReceipt_button),
                      buttonTapped = {
                        Toast.makeText(
                          context,
                          "Upload clicked",
                          Toast.LENGTH_SHORT
                        ).show()
                      }
                    )
                  ),
                  style = InfoBoxUIModel.InfoBoxStyle.AccentStyle(
                    NavigationTab.Redeem.accentHighContrastColor
                  )
                )
              )
            }
          },
          false
        ),
        DebugCell.CustomViewCell(
          provideView = {
            ProgressBarView(context!!).apply {
              // ProgressBarView is bound through bindModel, not bind. Level 0 leaves both labels
              // at their defaults.
              bindModel(
                ProgressBarUIModel(
                  level = 0
                )
              )
            }
          },
          false
        ),
        DebugCell.CustomViewCell(
          provideView = {
            ProgressBarView(context!!).apply {
              // level is passed separately from the labels and is not computed from them. Here the
              // numbers agree: 3.21 spent out of 3.21 + 6.79 = 10.00 is 32.1%, given as 32.
              bindModel(
                ProgressBarUIModel(
                  level = 32,
                  startLabel = StringSource.String("$3.21 spent"),
                  endLabel = StringSource.String("$6.79 to go")
                )
              )
            }
          },
          false
        ),
        DebugCell.CustomViewCell(
          provideView = {
            ProgressBarView(context!!).apply {
              bindModel(
                ProgressBarUIModel(
                  level = 32,
                  startLabel = StringSource.String("3 purchased"),
                  endLabel = StringSource.String("7 to go")
                )
              )
            }
          },
          false
        ),
        DebugCell.CustomViewCell(
          provideView = {
            ProgressBarView(context!!).apply {
              // Level 100 is paired with the "complete" end label to show the full bar.
              bindModel(
                ProgressBarUIModel(
                  level = 100,
                  startLabel = StringSource.String("$10 spent"),
                  endLabel = StringSource.String("complete")
                )
              )
            }
          },
          false
        ),
        DebugCell.CustomViewCell(
          provideView = {
            OfferDetailsHeaderView(context!!).apply {
              // This header uses the Coupon offer type with a "Buy 2" condition. The URL image
              // source also names a placeholder drawable.
              bind(
                OfferDetailsHeaderUIModel(
                  productImage = ImageSource.UrlSource(
                    url = "https://images.example/ext/bussys/cpa/pod/37/273/1037273_4147927f-985d-4909-90e1-bf3fa017bfdb.gif",
                    placeholder = R.drawable.ic_product_placeholder
                  ),
                  brandName = StringSource.String("Seattle's best coffee"),
                  rewardValueInfo = StringSource.String("$1 back"),
                  purchaseCondition = StringSource.String("Buy 2"),
                  offerType = OfferModel.OfferType.Coupon
                )
              )
            }
          },
          false
        ),
        DebugCell.CustomViewCell(
          provideView = {
            OfferDetailsHeaderView(context!!).apply {
              // The continuity progress is in DOLLAR units. accumulatedBalance 2.0 equals
              // rewardThreshold 2.0 with pendingBalance 0.0, so this sample shows the threshold
              // already met, which matches the "Spend $2" condition.
              bind(
                OfferDetailsHeaderUIModel(
                  productImage = ImageSource.UrlSource(
                    url = "https://images.example/ext/bussys/cpa/pod/37/273/1037273_4147927f-985d-4909-90e1-bf3fa017bfdb.gif",
                    placeholder = R.drawable.ic_product_placeholder
                  ),
                  brandName = StringSource.String("Seattle's best coffee"),
                  rewardValueInfo = StringSource.String("$1 back"),
                  purchaseCondition = StringSource.String("Spend $2"),
                  offerType = OfferModel.OfferType.Continuity(
                    OfferModel.ContinuityProgress(
                      type = OfferModel.ContinuityType.DOLLAR,
                      pendingBalance = 0.0,
                      accumulatedBalance = 2.0,
                      rewardThreshold = 2.0
                    )
                  )
                )
              )
            }
          },
          false
        ),
        DebugCell.CustomViewCell(
          provideView = {
            OfferDescriptionView(context!!).apply {
              // With isExpiringSoon false, availabilityDescription is null. The next sample sets both, to
              // show the retailer line.
              bind(
                OfferDescriptionUIModel(
                  description = StringSource.String("Get $5 back when you spend $10.00 on Emerald® Nuts products over one or more shopping trips."),
                  isExpiringSoon = false,
                  expiration = StringSource.String("Expires 7/5/20"),
                  availabilityDescription = null
                )
              )
            }
          },
          false
        ),
        DebugCell.CustomViewCell(
          provideView = {
            OfferDescriptionView(context!!).apply {
              bind(
                OfferDescriptionUIModel(
                  description = StringSource.String("Get $5 back when you spend $10.00 on Emerald® Nuts products over one or more shopping trips."),
                  isExpiringSoon = true,
                  expiration = StringSource.String("Expires 7/5/20"),
                  availabilityDescription = StringSource.String("Only at Kroger, Ralphs, Baker’s, City Market, Dillons, Food 4 Less, Harris Teeter")
                )
              )
            }
          },
          false
        ),
        DebugCell.CustomViewCell(
          provideView = {
            ListItemView(context!!).apply {
              // A long title is paired with a drawable from resources.
              bind(
                ListItemUIModel(
                  title = StringSource.String("Capture your receipt from top to bottom. If necessary, take multiple photos to be sure eligible items are clear."),
                  image = ImageSource.DrawableSource(
                    R.drawable.ic_receipt_in_circle
                  )
                )
              )
            }
          },
          false
        ),
        DebugCell.CustomViewCell(
          provideView = {
            BasicCellView(context!!).apply {
              // The arguments are positional: the attributed date text comes first and the amount
              // second. Only the appended resource text gets the ForegroundColorSpan, while the
              // date before it keeps the default colour. Context.getColor(int) needs API 23 or
              // newer.
              bind(BasicCellUIModel(
                StringSource.AttributedString(
                  AttributedString().apply {
                    append(StringSource.String("July 9"))
                    append(
                      StringSource.Res(R.string.payoutHistoryScreen_todaySpan_text),
                      ForegroundColorSpan(context!!.getColor(R.color.color787573))
                    )
                  }
                ),
                StringSource.String("$1.00")
              ))
            }
          },
          false
        ),
        DebugCell.CustomViewCell(
          provideView = {
            BasicCellView(context!!).apply {
              // The same cell with plain strings, for comparison with the attributed one above.
              bind(BasicCellUIModel(StringSource.String("July 8"), StringSource.String("$3.00")))
            }
          },
          false
        ),
        DebugCell.CustomViewCell(
          provideView = {
            BottomSheetView(context!!).apply {
              // There are three bottom-sheet samples. This one sets the subtitle and both button
              // titles from resources. The next one drops the secondary button, and the third adds
              // a title image, a title and ordered steps.
              bind(
                BottomSheetUIModel(
                  subtitle = StringSource.Res(R.string.submitReceiptScreen_notSignedInSubtitle_text),
                  primaryButtonTitle = StringSource.Res(R.string.submitReceiptScreen_notSignedInPrimaryButton_text),
                  secondaryButtonTitle = StringSource.Res(R.string.submitReceiptScreen_notSignedInSecondaryButton_text)
                )
              )
            }
          },
          false
        ),
        DebugCell.CustomViewCell(
          provideView = {
            BottomSheetView(context!!).apply {
              // Only primaryButtonTitle is set, so secondaryButtonTitle stays at its default.
              bind(
                BottomSheetUIModel(
                  subtitle = StringSource.Res(R.string.submitReceiptScreen_noActivatedOffersSubtitle_text),
                  primaryButtonTitle = StringSource.Res(R.string.submitReceiptScreen_noActivatedOffersPrimaryButton_text)
                )
              )
            }
          },
          false
        ),
        DebugCell.CustomViewCell(
          provideView = {
            BottomSheetView(context!!).apply {
              // The step numbers are fixed strings, so the list shows 1 and 2 exactly as written
              // rather than numbering the items by position.
              bind(
                BottomSheetUIModel(
                  titleImage = ImageSource.DrawableSource(R.drawable.ic_check),
                  title = StringSource.String("To turn on notifications, open Settings and then:"),
                  orderedListItemContainer = OrderedListItemContainerUIModel(
                    listOf(
                      OrderedListItemUIModel(
                        stepNumber = StringSource.String("1"),
                        title = StringSource.String("Allow Notifications")
                      ),
                      OrderedListItemUIModel(
                        stepNumber = StringSource.String("2"),
                        title = StringSource.String("Turn on Show notifications")
                      )
                    )
                  ),
                  primaryButtonTitle = StringSource.String("Open Settings")
                )
              )
            }
          },
          false
        ),
        DebugCell.CustomViewCell(
          provideView = {
            OrderedListItemView(context!!).apply {
              // Every colour is given in the model, not left to its defaults.
              val title = StringSource.String("Tap Notifications")
              val stepNumber = StringSource.String("1")
              val stepNumberColor = Value.ResValue(R.color.color494746)
              val stepNumberBackground = Value.ResValue(R.color.colorF3F3F3)
              val titleColor = Value.ResValue(R.color.color494746)

              // The constructor arguments are positional: stepNumber, stepNumberColor,
              // stepNumberBackground, title, titleColor. Both texts are StringSource and all three
              // colours are Value.ResValue, so swapping two arguments of the same type still
              // compiles but shows the wrong text or colour.
              bind(OrderedListItemUIModel(stepNumber, stepNumberColor, stepNumberBackground, title, titleColor))
            }
          },
          false
        ),
      )
    )
  }

  // region View creation
  private fun createFilterSegment(
    position: Int,
    segmentedControl: CustomSegmentedControlView
  ): CustomSegmentedControlUIModel {
    // Each model's buttonTapped rebinds the same view with a fresh model from this function, whose
    // selectedPosition is the tapped index. Because the new model carries the same kind of
    // callback, the selection keeps updating on every tap. For example, tapping "Declined Only"
    // passes index 1 and rebinds with selectedPosition 1. Only the selection changes; nothing is
    // filtered.
    return CustomSegmentedControlUIModel(
      buttons = listOf("All", "Declined Only"),
      selectedPosition = position,
      buttonTapped = { index -> segmentedControl.bind(createFilterSegment(index, segmentedControl)) }
    )
  }
  // endregion
}
