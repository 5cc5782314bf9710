/*
 * Builds a debug screen that shows molecule-level UI components filled with fixed sample data, so
 * each visual state can be checked by eye. `onAttach` sets the toolbar title and then replaces the
 * inherited `items` with one list of `DebugCell` entries. The first entry is a button that pushes
 * the toolbar debug screen onto `router`. Every other entry is a `CustomViewCell` whose lambda
 * builds a view, binds a hand-written model to it, and returns it. Cells come in runs that change
 * only one or two model fields, so neighbouring cells show the same component in different states.
 */
package com.obletix.ciapp.ui.debug

import android.annotation.SuppressLint
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.LinearLayout
import com.obletix.ciapp.R
import com.obletix.ciapp.common.StringSource
import com.obletix.ciapp.common.views.debug.BaseDebugController
import com.obletix.ciapp.rebates.model.OfferModel
import com.obletix.ciapp.ui.atoms.ProgressBarUIModel
import com.obletix.ciapp.ui.helpers.spannable.AttributedString
import com.obletix.ciapp.ui.molecules.CenteredHeaderUIModel
import com.obletix.ciapp.ui.molecules.ExpandableView
import com.obletix.ciapp.ui.molecules.InputType
import com.obletix.ciapp.ui.molecules.ListFooterUIModel
import com.obletix.ciapp.ui.molecules.ListHeaderUIModel
import com.obletix.ciapp.ui.molecules.MyListItemView
import com.obletix.ciapp.ui.molecules.OrderedListItemContainerView
import com.obletix.ciapp.ui.molecules.PasswordValidatedTextInputView
import com.obletix.ciapp.ui.molecules.RedemptionReceiptUIModel
import com.obletix.ciapp.ui.molecules.RemainingStepsReminderView
import com.obletix.ciapp.ui.molecules.TextInputView
import com.google.android.material.textview.MaterialTextView
import app.ui.text.Value
import com.obletix.ciapp.common.formatCurrency
import app.imageloader.ImageSource
import com.obletix.ciapp.common.pushController
import app.debug.cells.DebugCell
import app.ui.atoms.ExpansionButtonUIModel
import app.ui.atoms.ExpansionButtonView
import app.ui.atoms.ListItemUIModel
import app.ui.atoms.OrderedListItemUIModel
import app.ui.components.CenteredHeaderView
import app.ui.components.ListFooterView
import app.ui.components.ListHeaderView
import app.ui.components.ListItemContainerUIModel
import app.ui.components.MyListItemUIModel
import app.ui.components.OrderedListItemContainerUIModel
import app.ui.components.OfferGridContentUIModel
import app.ui.components.OfferGridContentView
import app.ui.components.PasswordValidatedTextInputUIModel
import app.ui.components.RedemptionOfferUIModel
import app.ui.components.RedemptionOfferView
import app.ui.components.RedemptionReceiptView
import app.ui.components.RedemptionUIModel
import app.ui.components.RedemptionView
import app.ui.components.RemainingStepActionUIModel
import app.ui.components.RemainingStepsReminderUIModel
import app.ui.components.RetailerGridContentUIModel
import app.ui.components.RetailerGridView
import app.ui.components.SubtitleType
import app.ui.components.TextInputUIModel
import app.ui.components.ToolbarUIModel
import app.ui.components.TutorialUIModel
import app.ui.components.TutorialView

/**
 * Debug controller for UI molecule components.
 */
@SuppressLint("SetTextI18n")
class UIMoleculesDebugController : BaseDebugController() {

    /**
     * Runs on every attach and builds the whole cell list again each time, so the sample models
     * are never cached between attaches. A change to any literal below shows up the next time this
     * screen attaches.
     */
    override fun onAttach(view: View) {
        // The base class attach runs before this method uses `toolbar`, `items` and `router`, all
        // of which this class inherits rather than declares.
        super.onAttach(view)
        // The title is a fixed literal wrapped in `StringSource.String` rather than a string
        // resource, so it is not localized.
        toolbar.bind(ToolbarUIModel(title = StringSource.String("Debug UI > Molecules")))
        // One `listOf` expression builds the list, and cells keep the order written here. To add a
        // sample, insert another `DebugCell` at the spot where it should appear. The outer
        // parentheses only group the expression.
        items = (
                listOf(
                        // Toolbar debug.
                        DebugCell.ButtonCell("Toolbar", {
                            // Each tap creates a new `UIToolbarDebugController` and pushes it
                            // through the `pushController` extension on `router`. The `null` third
                            // argument to `ButtonCell` is left unset.
                            router.pushController(UIToolbarDebugController())
                        }, null),
                        DebugCell.CustomViewCell({
                            // Every custom cell follows this pattern: build the view with
                            // `context!!`, bind a model inside `apply`, and return the view,
                            // because `apply` yields its receiver. `context!!` throws
                            // NullPointerException if the controller has no context when the
                            // lambda runs.
                            RemainingStepsReminderView(context!!).apply {
                                // First reminder card: a call to action with a description and a
                                // button without an icon, plus an Expandable complementary action
                                // that starts expanded and has an empty callback. Inside `apply`,
                                // `visibility` names this reminder view, so the button's action
                                // hides the whole card.
                                bindModel(
                                    RemainingStepsReminderUIModel(
                                        title = StringSource.String("You’re ready to get paid!"),
                                        icon = ImageSource.DrawableSource(R.drawable.ic_validation_valid),
                                        content = RemainingStepsReminderUIModel.Content.CallToAction(
                                            description = StringSource.String("When you earn cash back, we’ll add it to your PayPal account. We’ll notify you when your cash back is available."),
                                            buttonTitle = StringSource.String("Got It"),
                                            buttonIcon = null,
                                            action = { visibility = View.GONE }
                                        ),
                                        complementaryAction = RemainingStepsReminderUIModel.ComplementaryAction.Expandable(isExpanded = true) { },
                                        theme = RemainingStepsReminderUIModel.Theme.DefaultTheme
                                    )
                                )
                            }
                        }, false),

                        DebugCell.CustomViewCell({
                            // Second card: `description` is null, so it shows a call to action
                            // with no body text. Its button carries a notification icon, unlike
                            // the first card's button.
                            RemainingStepsReminderView(context!!).apply {
                                // This card uses a Closeable complementary action instead of
                                // Expandable. Both the main button and the close control end by
                                // setting the card to GONE.
                                bindModel(
                                    RemainingStepsReminderUIModel(
                                        title = StringSource.String("Your payout will be on its way\u00a0soon."),
                                        icon = ImageSource.DrawableSource(R.drawable.ic_validation_valid),
                                        content = RemainingStepsReminderUIModel.Content.CallToAction(
                                            description = null,
                                            buttonTitle = StringSource.String("Notify Me When I Get Paid"),
                                            buttonIcon = ImageSource.DrawableSource(R.drawable.ic_notification),
                                            action = { visibility = View.GONE }
                                        ),
                                        complementaryAction = RemainingStepsReminderUIModel.ComplementaryAction.Closeable {
                                            // The close callback sets `visibility` on the
                                            // enclosing reminder view from `apply`, the same
                                            // target as the button action above it.
                                            visibility = View.GONE
                                        },
                                        theme = RemainingStepsReminderUIModel.Theme.DefaultTheme
                                    )
                                )
                            }
                        }, false),

                        DebugCell.CustomViewCell({
                            // Third card: the same button and Closeable action as the second card,
                            // but with a description. The pair therefore compares the call to
                            // action with and without body text.
                            RemainingStepsReminderView(context!!).apply {
                                // Only the title wording and the description differ from the
                                // previous card; the icon, button and theme are identical.
                                bindModel(
                                    RemainingStepsReminderUIModel(
                                        title = StringSource.String("You've earned cash back, now\u00a0get paid"),
                                        icon = ImageSource.DrawableSource(R.drawable.ic_validation_valid),
                                        content = RemainingStepsReminderUIModel.Content.CallToAction(
                                            description = StringSource.String("When you earn cash back, we’ll add it to your PayPal account."),
                                            buttonTitle = StringSource.String("Notify Me When I Get Paid"),
                                            buttonIcon = ImageSource.DrawableSource(R.drawable.ic_notification),
                                            action = { visibility = View.GONE }
                                        ),
                                        complementaryAction = RemainingStepsReminderUIModel.ComplementaryAction.Closeable {
                                            // Same dismiss behaviour as the previous card: closing
                                            // sets this card's own visibility to GONE.
                                            visibility = View.GONE
                                        },
                                        theme = RemainingStepsReminderUIModel.Theme.DefaultTheme
                                    )
                                )
                            }
                        }, false),

                        DebugCell.CustomViewCell({
                            // Fourth card and the first to use `Content.ListActions` instead of a
                            // call to action. Each step's trailing lambda sets `visibility` on the
                            // enclosing reminder view, so tapping a step hides the whole card, not
                            // just that step.
                            RemainingStepsReminderView(context!!).apply {
                                // The two steps mix completed and pending states (`isDone`
                                // true and false), so both the done and the to-do label of a step
                                // appear in one card.
                                bindModel(
                                    RemainingStepsReminderUIModel(
                                        theme = RemainingStepsReminderUIModel.Theme.WarningTheme,
                                        title = StringSource.String("You've earned cash back, now\u00a0get paid"),
                                        icon = ImageSource.DrawableSource(R.drawable.ic_shopping_history),
                                        content = RemainingStepsReminderUIModel.Content.ListActions(
                                            actions = listOf(
                                                RemainingStepActionUIModel(
                                                    todoDescription = StringSource.String("Verify your Acme account"),
                                                    doneDescription = StringSource.String("Account verified"),
                                                    isDone = true
                                                ) { visibility = View.GONE },
                                                RemainingStepActionUIModel(
                                                    todoDescription = StringSource.String("Link your PayPal account"),
                                                    doneDescription = StringSource.String("PayPal account linked"),
                                                    isDone = false
                                                ) { visibility = View.GONE }
                                            )
                                        ),
                                        complementaryAction = RemainingStepsReminderUIModel.ComplementaryAction.None
                                    )
                                )
                            }
                        }, false),

                        DebugCell.CustomViewCell({
                            // Fifth card: the same two steps as the fourth card, but with
                            // DefaultTheme and an Expandable action that starts expanded. Together
                            // they show one step list under both themes.
                            RemainingStepsReminderView(context!!).apply {
                                // The arguments are named, so `theme` can come before `title`
                                // without any effect on the model that is built.
                                bindModel(
                                    RemainingStepsReminderUIModel(
                                        theme = RemainingStepsReminderUIModel.Theme.DefaultTheme,
                                        title = StringSource.String("You've earned cash back, now\u00a0get paid"),
                                        icon = ImageSource.DrawableSource(R.drawable.ic_shopping_history),
                                        content = RemainingStepsReminderUIModel.Content.ListActions(
                                            actions = listOf(
                                                RemainingStepActionUIModel(
                                                    todoDescription = StringSource.String("Verify your Acme account"),
                                                    doneDescription = StringSource.String("Account verified"),
                                                    isDone = true
                                                ) { visibility = View.GONE },
                                                RemainingStepActionUIModel(
                                                    todoDescription = StringSource.String("Link your PayPal account"),
                                                    doneDescription = StringSource.String("PayPal account linked"),
                                                    isDone = false
                                                ) { visibility = View.GONE }
                                            )
                                        ),
                                        complementaryAction = RemainingStepsReminderUIModel.ComplementaryAction.Expandable(isExpanded = true) { }
                                    )
                                )
                            }
                        }, false),

                        DebugCell.CustomViewCell({
                            // The listeners are passed by name as `action`, and
                            // the Expandable action starts collapsed (`isExpanded = false`). That
                            // makes this the collapsed counterpart of the previous cell.
                            RemainingStepsReminderView(context!!).apply {
                                // Here the step listeners are the named `action` argument rather
                                // than trailing lambdas. They resolve to the same parameter, so
                                // the models differ from the previous cell only in `isExpanded`.
                                bindModel(
                                    RemainingStepsReminderUIModel(
                                        theme = RemainingStepsReminderUIModel.Theme.DefaultTheme,
                                        title = StringSource.String("You've earned cash back, now\u00a0get paid"),
                                        icon = ImageSource.DrawableSource(R.drawable.ic_shopping_history),
                                        content = RemainingStepsReminderUIModel.Content.ListActions(
                                            actions = listOf(
                                                RemainingStepActionUIModel(
                                                    todoDescription = StringSource.String("Verify your Acme account"),
                                                    doneDescription = StringSource.String("Account verified"),
                                                    isDone = true,
                                                    action = { visibility = View.GONE }
                                                ),
                                                RemainingStepActionUIModel(
                                                    todoDescription = StringSource.String("Link your PayPal account"),
                                                    doneDescription = StringSource.String("PayPal account linked"),
                                                    isDone = false,
                                                    action = { visibility = View.GONE }
                                                )
                                            )
                                        ),
                                        complementaryAction = RemainingStepsReminderUIModel.ComplementaryAction.Expandable(isExpanded = false) { }
                                    )
                                )
                            }
                        }, false),

                        // SavingsGrid debug.
                        DebugCell.CustomViewCell({
                            // The first grid card is a plain Coupon with no previous offer type,
                            // not expiring soon and not activated. The `Pair` given as
                            // `size` holds 180 and -2. In Android's LayoutParams, -2 is
                            // WRAP_CONTENT and -1 is MATCH_PARENT.
                            OfferGridContentView(context!!).apply {
                                // Both grid cards reuse the id "id", the same image and the same
                                // name. `isActivationPending` and `isActivationFailed` are false
                                // in both, so neither card shows a pending or failed activation.
                                bind(
                                        OfferGridContentUIModel(
                                                id = "id",
                                                productImage = ImageSource.UrlSource(
                                                        "https://cdn.example/images/offer-1.gif",
                                                        R.drawable.ic_product_placeholder
                                                ),
                                                name = StringSource.String("Brightbean Roasters"),
                                                type = OfferModel.OfferType.Coupon,
                                                retailerLimitations = null,
                                                savingSummary = StringSource.String("$1 back"),
                                                isExpiringSoon = false,
                                                expiration = StringSource.String("exp. 1/1/20"),
                                                purchaseCondition = StringSource.String("Buy 2"),
                                                availabilityDescription = StringSource.String("only at Northmart, Valleyfoods, +5 more"),
                                                isActivated = false,
                                                isActivationPending = false,
                                                isActivationFailed = false
                                        )
                                )
                            }
                        }, size = Pair(180, -2)),

                        DebugCell.CustomViewCell({
                            // This card is a Continuity offer of type DOLLAR with 0.00 of 2.00
                            // completed, so its progress starts empty. It also turns on
                            // `retailerLimitations`, expiring soon and activated, which makes it
                            // the opposite of the previous card on those flags.
                            OfferGridContentView(context!!).apply {
                                // The card's text literals are not computed from the progress
                                // model. "Spend $2" agrees with `rewardThreshold = 2.00` only
                                // because both were written that way, so changing one means
                                // updating the other by hand.
                                bind(
                                        OfferGridContentUIModel(
                                                id = "id",
                                                productImage = ImageSource.UrlSource(
                                                        "https://cdn.example/images/offer-1.gif",
                                                        R.drawable.ic_product_placeholder
                                                ),
                                                name = StringSource.String("Brightbean Roasters"),
                                                type = OfferModel.OfferType.Continuity(
                                                        OfferModel.ContinuityProgress(
                                                                OfferModel.ContinuityType.DOLLAR,
                                                                pendingBalance = 0.00,
                                                                accumulatedBalance = 0.00,
                                                                rewardThreshold = 2.00
                                                        )
                                                ),
                                                retailerLimitations = StringSource.String("Not available at Centermart"),
                                                savingSummary = StringSource.String("$1 back"),
                                                isExpiringSoon = true,
                                                expiration = StringSource.String("exp. 1/1/20"),
                                                purchaseCondition = StringSource.String("Spend $2"),
                                                availabilityDescription = StringSource.String("not available at Centermart"),
                                                isActivated = true,
                                                isActivationPending = false,
                                                isActivationFailed = false
                                        )
                                )
                            }
                        }, size = Pair(180, -2)),
                        DebugCell.CustomViewCell({
                            // First list header: a title and a plain text label as the
                            // complementary item, with no icon, no subtitle and the default style.
                            // The `false` and the `Pair(-1, -2)` are passed by position, unlike
                            // the named `size` in the grid cells.
                            ListHeaderView(context!!).apply {
                                // Only `title` and `complementaryItem` are set here, so every
                                // other header field keeps its model default.
                                bind(
                                        ListHeaderUIModel(
                                                title = StringSource.String("All stores"),
                                                complementaryItem = ListHeaderUIModel.ComplementaryItem.Label(StringSource.String("48 STORES"))
                                        )
                                )
                            }
                        }, false, Pair(-1, -2)),

                        DebugCell.CustomViewCell({
                            // Second header, with the most fields filled in: an Edit button, an
                            // icon with the badge text "1", a hex tint and a subtitle. It is the
                            // reference for a fully populated header.
                            ListHeaderView(context!!).apply {
                                // `iconTint` is a `Value.HexValue` built from a hex string, not a
                                // color resource. The view resolves it when binding, so an invalid
                                // string would only fail at that point.
                                bind(
                                        ListHeaderUIModel(
                                                title = StringSource.String("My Linked Stores"),
                                                complementaryItem = ListHeaderUIModel.ComplementaryItem.Button(StringSource.String("EDIT")),
                                                icon = ImageSource.DrawableSource(R.drawable.ic_loyalty_card),
                                                iconName = "1",
                                                iconTint = Value.HexValue("#FFA000"),
                                                subtitle = StringSource.String("Swipe linked card at checkout to redeem.")
                                        )
                                )
                            }
                        }, false, Pair(-1, -2)),

                        DebugCell.CustomViewCell({
                            // This header has badge text but no `icon`, so it covers a badge
                            // without an icon. It is also the only header drawn in the LIGHT
                            // style.
                            ListHeaderView(context!!).apply {
                                // This uses the same Edit button as the previous header but drops
                                // the icon, the tint and the subtitle while keeping `iconName`.
                                bind(
                                        ListHeaderUIModel(
                                                title = StringSource.String("6 items remaining"),
                                                complementaryItem = ListHeaderUIModel.ComplementaryItem.Button(StringSource.String("EDIT")),
                                                iconName = "1",
                                                style = ListHeaderUIModel.Style.LIGHT
                                        )
                                )
                            }
                        }, false, Pair(-1, -2)),

                        DebugCell.CustomViewCell({
                            // The first three retailer tiles share id "123", name, image and
                            // loyalty compatibility, and differ only in `userLinkState`: Pending,
                            // Linked, then Unlinked.
                            RetailerGridView(context!!).apply {
                                // Pending is an object case with no data, unlike Linked in the
                                // next cell, which carries an identifier.
                                bind(
                                        RetailerGridContentUIModel(
                                                id = "123",
                                                name = "Parkside Market",
                                                imageURL = "https://cdn.example/images/retailer-1.jpg",
                                                isLoyaltyCardCompatible = true,
                                                userLinkState = RetailerGridContentUIModel.UserLinkState.Pending
                                        )
                                )
                            }
                        }, size = Pair(190, -2)),
                        DebugCell.CustomViewCell({
                            // Second retailer tile: the linked state, the only one of the three
                            // states that carries data.
                            RetailerGridView(context!!).apply {
                                // `Linked` holds the card `identifier` as a String, so leading
                                // zeros and length are kept exactly as written.
                                bind(
                                        RetailerGridContentUIModel(
                                                id = "123",
                                                name = "Parkside Market",
                                                imageURL = "https://cdn.example/images/retailer-1.jpg",
                                                isLoyaltyCardCompatible = true,
                                                userLinkState = RetailerGridContentUIModel.UserLinkState.Linked(
                                                        identifier = "123456789"
                                                )
                                        )
                                )
                            }
                        }, size = Pair(190, -2)),
                        DebugCell.CustomViewCell({
                            // Third retailer tile: the unlinked state, completing the set of three
                            // link states for one compatible retailer.
                            RetailerGridView(context!!).apply {
                                // The same fields as the two tiles above apart from
                                // `userLinkState`, so any visual difference comes from the link
                                // state alone.
                                bind(
                                        RetailerGridContentUIModel(
                                                id = "123",
                                                name = "Parkside Market",
                                                imageURL = "https://cdn.example/images/retailer-1.jpg",
                                                isLoyaltyCardCompatible = true,
                                                userLinkState = RetailerGridContentUIModel.UserLinkState.Unlinked
                                        )
                                )
                            }
                        }, size = Pair(190, -2)),

                        DebugCell.CustomViewCell({
                            // A retailer with `isLoyaltyCardCompatible = false`, still in Pending, so the
                            // non-linkable path is shown with a non-default link state.
                            RetailerGridView(context!!).apply {
                                // This tile changes the name and image together with the
                                // compatibility flag, so it is not a one-field comparison with the
                                // Pending tile above.
                                bind(
                                        RetailerGridContentUIModel(
                                                id = "123",
                                                name = "Bulkmart",
                                                imageURL = "https://cdn.example/images/retailer-2.jpg",
                                                isLoyaltyCardCompatible = false,
                                                userLinkState = RetailerGridContentUIModel.UserLinkState.Pending
                                        )
                                )
                            }
                        }, size = Pair(190, -2)),

                        // Text input debug.
                        DebugCell.CustomViewCell({
                            // A number input with a label subtitle; edits are accepted but go
                            // nowhere.
                            TextInputView(context!!).apply {
                                // The trailing comma after `inputType` is allowed by Kotlin and
                                // has no effect. No change callback is passed, so whatever the
                                // user types stays in the view.
                                bind(
                                        TextInputUIModel(
                                                title = StringSource.String("Enter your zip"),
                                                subtitleType = SubtitleType.LabelSubtitle(subtitle = StringSource.String("We'll use this to find stores near your")),
                                                inputType = InputType.NUMBER,
                                        )
                                )
                            }
                        }, false),
                        DebugCell.CustomViewCell({
                            // No subtitle is passed, so this cell relies on the model default. It shows a hint instead.
                            TextInputView(context!!).apply {
                                // Relies on the model's default `subtitleType` and sets `hint`. It
                                // is the only text input here that sets `hint`.
                                bind(
                                        TextInputUIModel(
                                                title = StringSource.String("Parkside Market Card Number"),
                                                hint = StringSource.String("Enter the card number"),
                                                inputType = InputType.NUMBER
                                        )
                                )
                            }
                        }, false),

                        DebugCell.CustomViewCell({
                            // First email cell, prefilled through `value` with a well-formed
                            // address.
                            TextInputView(context!!).apply {
                                // `value` sets the initial text. The next cell changes only this
                                // field, so the two show one field with good and bad input.
                                bind(
                                        TextInputUIModel(
                                                title = StringSource.String("Email"),
                                                value = "test@valid.example",
                                                inputType = InputType.EMAIL,
                                        )
                                )
                            }
                        }, false),

                        DebugCell.CustomViewCell({
                            // Second email cell: its `value` has no domain after the "@", giving a
                            // malformed address for comparison with the cell above.
                            TextInputView(context!!).apply {
                                // Everything except `value` matches the previous cell, so any
                                // change in the display comes from the input text alone.
                                bind(
                                        TextInputUIModel(
                                                title = StringSource.String("Email"),
                                                value = "test_invalid_email@",
                                                inputType = InputType.EMAIL,
                                        )
                                )
                            }
                        }, false),

                        // Password Text Input View.
                        DebugCell.CustomViewCell({
                            // This view uses `bindTo` with a named `model` argument, unlike the
                            // `bind` and `bindModel` calls used by other views in this list.
                            PasswordValidatedTextInputView(context!!).apply {
                                // Only `title` is given, so every other password field option
                                // keeps its model default.
                                bindTo(model = PasswordValidatedTextInputUIModel(title = StringSource.String("Password")))
                            }
                        }, false),

                        // ExpandableView
                        DebugCell.CustomViewCell({
                            // The expandable sample builds its header button and its body as
                            // separate views, then joins them with `attachContent`. Inside
                            // `apply`, `context` is this view's own non-null context, so no `!!`
                            // is needed here.
                            ExpandableView(context!!).apply {
                                // The icon style takes an `ImageSource` for the leading icon. The
                                // next expandable cell uses `PlainStyle` with no icon, so the pair
                                // compares the two button styles.
                                val button = ExpansionButtonView(context).apply {
                                    bind(
                                            ExpansionButtonUIModel(
                                                    title = StringSource.String("Join with Email"),
                                                    style = ExpansionButtonUIModel.ExpansionButtonStyle.IconButtonStyle(
                                                            icon = ImageSource.DrawableSource(R.drawable.ic_email)
                                                    )
                                            )
                                    )
                                }
                                // The body is a plain vertical `LinearLayout` with two text rows,
                                // built before `attachContent` receives it.
                                val content = LinearLayout(context).apply {
                                    // Set explicitly because `LinearLayout` lays its children out
                                    // horizontally by default, which would put the two rows side
                                    // by side.
                                    orientation = LinearLayout.VERTICAL
                                    // Children are stacked in the order they are added, so this
                                    // row appears above the next.
                                    addView(
                                            MaterialTextView(this@apply.context).apply {
                                                text = "Expanded view text 1"
                                            }
                                    )
                                    // The second row is added after the first, so it appears
                                    // beneath it.
                                    addView(
                                            MaterialTextView(this@apply.context).apply {
                                                // This is a literal string like the first row, not a
                                                // resource.
                                                text = "Expanded view text 2"
                                            }
                                    )
                                }
                                // Runs last, once both views are fully built and bound, so the
                                // button and body are complete when they are joined.
                                attachContent(button, content)
                            }
                        }, false),
                        DebugCell.CustomViewCell({
                            // The second expandable sample has the same body as the first, but its
                            // button uses `PlainStyle` with no icon.
                            ExpandableView(context!!).apply {
                                // The plain style takes no arguments, so only the title text sets
                                // this button apart.
                                val button = ExpansionButtonView(context).apply {
                                    // The button model is bound before the button is passed to
                                    // `attachContent` below.
                                    bind(
                                            ExpansionButtonUIModel(
                                                    title = StringSource.String("Not seeing a redemption?"),
                                                    style = ExpansionButtonUIModel.ExpansionButtonStyle.PlainStyle
                                            )
                                    )
                                }
                                // The body is built again for this cell rather than shared,
                                // because each `ExpandableView` needs its own child views.
                                val content = LinearLayout(context).apply {
                                    // Vertical again, for the same reason as in the first
                                    // expandable cell.
                                    orientation = LinearLayout.VERTICAL
                                    // The first body row is added to the layout first, so it sits
                                    // at the top.
                                    addView(
                                            MaterialTextView(this@apply.context).apply {
                                                // Fixed text, the same as the first expandable
                                                // cell's body.
                                                text = "Expanded view text 1"
                                            }
                                    )
                                    // The second row goes below the first.
                                    addView(
                                            MaterialTextView(this@apply.context).apply {
                                                // Matching text keeps the bodies of both expandable
                                                // cells identical, so only the button style differs
                                                // between them.
                                                text = "Expanded view text 2"
                                            }
                                    )
                                }
                                // Joins this cell's plain button to its freshly built body.
                                attachContent(button, content)
                            }
                        }, false),
                        DebugCell.CustomViewCell({
                            // The first two list items share id "1" and every field except
                            // `isChecked`, so they compare the row checked and unchecked.
                            MyListItemView(
                                    context!!
                            ).apply {
                                // Every list item sets `isExpiringSoon`, `isEditing` and
                                // `showHandle` explicitly, so that the three rows with id "1" to
                                // "3" can each switch one of them on. Each `itemTapped` is an
                                // empty lambda.
                                bindTo(
                                        MyListItemUIModel(
                                                id = "1",
                                                title = StringSource.String("Luminelle\u00ae\u00a0Beauty"),
                                                description = StringSource.String("$2 back on ANY ONE (1) Luminelle\u00ae Beauty Velvet Glow\u00ae lip product."),
                                                expiration = StringSource.String("Exp. 9/20/20"),
                                                image = ImageSource.UrlSource(
                                                        "https://cdn.example/images/offer-2.gif",
                                                        R.drawable.ic_product_placeholder
                                                ),
                                                isChecked = false,
                                                isExpiringSoon = false,
                                                isEditing = false,
                                                showHandle = false,
                                                itemTapped = { }
                                        )
                                )
                            }
                        }, false),
                        DebugCell.CustomViewCell({
                            // The same as the previous item with `isChecked = true`.
                            MyListItemView(
                                    context!!
                            ).apply {
                                // This model repeats every field of the previous one with
                                // `isChecked` flipped. The id "1" therefore appears twice in this
                                // list.
                                bindTo(
                                        MyListItemUIModel(
                                                id = "1",
                                                title = StringSource.String("Luminelle\u00ae\u00a0Beauty"),
                                                description = StringSource.String("$2 back on ANY ONE (1) Luminelle\u00ae Beauty Velvet Glow\u00ae lip product."),
                                                expiration = StringSource.String("Exp. 9/20/20"),
                                                image = ImageSource.UrlSource(
                                                        "https://cdn.example/images/offer-2.gif",
                                                        R.drawable.ic_product_placeholder
                                                ),
                                                isChecked = true,
                                                isExpiringSoon = false,
                                                isEditing = false,
                                                showHandle = false,
                                                itemTapped = { }
                                        )
                                )
                            }
                        }, false),
                        DebugCell.CustomViewCell({
                            // This item is the only one with both `isExpiringSoon` and
                            // `showHandle` true; its no-op tap listener ignores taps.
                            MyListItemView(
                                    context!!
                            ).apply {
                                // Uses id "2" and its own image, title and description, with
                                // `isChecked` still true from the previous cell.
                                bindTo(
                                        MyListItemUIModel(
                                                id = "2",
                                                title = StringSource.String("Crestwood\u00ae"),
                                                description = StringSource.String("$5 back when you spend $10 on Crestwood\u00ae nut products."),
                                                expiration = StringSource.String("Exp. 7/20/20"),
                                                image = ImageSource.UrlSource(
                                                        "https://cdn.example/images/offer-3.gif",
                                                        R.drawable.ic_product_placeholder
                                                ),
                                                isChecked = true,
                                                isExpiringSoon = true,
                                                isEditing = false,
                                                showHandle = true,
                                                itemTapped = { }
                                        )
                                )
                            }
                        }, false),
                        DebugCell.CustomViewCell({
                            // This item has `isEditing = true`, covering the row while it is
                            // edited.
                            MyListItemView(
                                    context!!
                            ).apply {
                                bindTo(
                                        MyListItemUIModel(
                                                id = "3",
                                                title = StringSource.String("Dellmont\u00ae"),
                                                description = StringSource.String("75\u00a2 back on ANY ONE (1) Dellmont\u00ae chocolate bar product."),
                                                expiration = StringSource.String("Exp. 1/1/21"),
                                                image = ImageSource.UrlSource(
                                                        "https://cdn.example/images/offer-4.gif",
                                                        R.drawable.ic_product_placeholder
                                                ),
                                                isChecked = true,
                                                isExpiringSoon = false,
                                                isEditing = true,
                                                showHandle = false,
                                                itemTapped = { }
                                        )
                                )
                            }
                        }, false),
                        DebugCell.CustomViewCell({
                            // A centered header with an image, a title, a plain subtitle and the
                            // LARGE vertical margin. Its `UrlSource` is given only a URL, with no
                            // placeholder drawable, unlike the offer images elsewhere in this
                            // list.
                            CenteredHeaderView(context!!).apply {
                                // Fields that are not named, such as `subtitleIcon`, keep their
                                // model defaults.
                                bind(
                                        CenteredHeaderUIModel(
                                                image = ImageSource.UrlSource("https://cdn.example/images/retailer-2.jpg"),
                                                title = StringSource.String("Bulkmart"),
                                                subtitle = StringSource.String("January 17, 2020"),
                                                verticalMargin = CenteredHeaderUIModel.Size.LARGE
                                        )
                                )
                            }
                        }, false),
                        DebugCell.CustomViewCell({
                            // The second centered header has no image and no title. It shows a
                            // subtitle icon and a styled subtitle with the SMALL margin, so the
                            // pair covers both margin sizes.
                            CenteredHeaderView(context!!).apply {
                                // The subtitle is a `StringSource.AttributedString` instead of
                                // plain text, so the span applied below keeps its styling when
                                // shown.
                                bind(
                                        CenteredHeaderUIModel(
                                                subtitleIcon = ImageSource.DrawableSource(R.drawable.ic_loyalty_card),
                                                subtitle = StringSource.AttributedString(
                                                        AttributedString().apply {
                                                            // The text is appended together with a foreground
                                                            // color span. The color comes from a resource
                                                            // through `Context.getColor`, which needs API level
                                                            // 23 or higher.
                                                            append(
                                                                    StringSource.String("Loyalty Redemption"),
                                                                    ForegroundColorSpan(
                                                                            context.getColor(
                                                                                    R.color.color787573
                                                                            )
                                                                    )
                                                            )
                                                        }
                                                ),
                                                verticalMargin = CenteredHeaderUIModel.Size.SMALL
                                        )
                                )
                            }
                        }, false),
                        DebugCell.CustomViewCell({
                            // The first of four redemption rows, in the Processing state with the
                            // loyalty card transaction type. It is the only one of the four that
                            // uses `LoyaltyCardType`; the others use the receipt type. Tapping a
                            // row hides that row.
                            RedemptionView(context!!).apply {
                                // Processing carries no data, unlike the Inquired and Finished
                                // states in the next cells.
                                bind(
                                        RedemptionUIModel(
                                                id = "1",
                                                submissionDate = StringSource.String("January 17"),
                                                retailer = StringSource.String("Hillcrest Grocers"),
                                                transactionType = RedemptionUIModel.TransactionType.LoyaltyCardType,
                                                state = RedemptionUIModel.State.Processing,
                                                itemTapped = { visibility = View.GONE }
                                        )
                                )
                            }
                        }, false),
                        DebugCell.CustomViewCell({
                            // This cell and the next both use id "4" and are in the Inquired
                            // state. This one carries a credited amount, made by calling the
                            // `formatCurrency` extension on `1.0` with the currency code "USD".
                            RedemptionView(context!!).apply {
                                // `credited` is a formatted value, not a raw number, so the view
                                // shows whatever string `formatCurrency` produces.
                                bind(
                                        RedemptionUIModel(
                                                id = "4",
                                                submissionDate = StringSource.String("January 3"),
                                                retailer = StringSource.String("Hillcrest Grocers"),
                                                transactionType = RedemptionUIModel.TransactionType.ReceiptType,
                                                state = RedemptionUIModel.State.Inquired(credited = 1.0.formatCurrency("USD")),
                                                itemTapped = { visibility = View.GONE }
                                        )
                                )
                            }
                        }, false),
                        DebugCell.CustomViewCell({
                            // The same as the previous row but with `credited` passed as null by
                            // position, so the pair shows Inquired with and without an amount.
                            RedemptionView(context!!).apply {
                                // Passing null instead of an amount is accepted here, so this
                                // state has no required credit to show.
                                bind(
                                        RedemptionUIModel(
                                                id = "4",
                                                submissionDate = StringSource.String("January 3"),
                                                retailer = StringSource.String("Hillcrest Grocers"),
                                                transactionType = RedemptionUIModel.TransactionType.ReceiptType,
                                                state = RedemptionUIModel.State.Inquired(null),
                                                itemTapped = { visibility = View.GONE }
                                        )
                                )
                            }
                        }, false),
                        DebugCell.CustomViewCell({
                            // The Finished state with `3.21` formatted the same way, giving a
                            // completed row with a credited amount.
                            RedemptionView(context!!).apply {
                                // Uses id "2", so among the four redemption rows only "4" is used
                                // twice.
                                bind(
                                        RedemptionUIModel(
                                                id = "2",
                                                submissionDate = StringSource.String("January 12"),
                                                retailer = StringSource.String("Hillcrest Grocers"),
                                                transactionType = RedemptionUIModel.TransactionType.ReceiptType,
                                                state = RedemptionUIModel.State.Finished(
                                                        credited = 3.21.formatCurrency("USD")
                                                ),
                                                itemTapped = { visibility = View.GONE }
                                        )
                                )
                            }
                        }, false),
                        // RedemptionReceiptView
                        DebugCell.CustomViewCell({
                            // The first of three receipt rows, which share the image and
                            // submission text and differ only in `state`: PROCESSING, PROCESSED,
                            // then HIDDEN. `buttonTapped` hides the row it belongs to.
                            RedemptionReceiptView(context!!).apply {
                                // The image `UrlSource` has no placeholder drawable, so nothing
                                // fallback-specific is shown if the image fails to load.
                                bind(
                                        RedemptionReceiptUIModel(
                                                image = ImageSource.UrlSource("https://cdn.example/images/offer-2.gif"),
                                                state = RedemptionReceiptUIModel.State.PROCESSING,
                                                submissionDate = StringSource.String("Submitted Jan 17, 2020 4:52 PM"),
                                                buttonTapped = { visibility = View.GONE }
                                        )
                                )
                            }
                        }, false),
                        DebugCell.CustomViewCell({
                            // The same receipt in the PROCESSED state, for comparison with the row
                            // above.
                            RedemptionReceiptView(context!!).apply {
                                // Only `state` differs from the previous receipt model.
                                bind(
                                        RedemptionReceiptUIModel(
                                                image = ImageSource.UrlSource("https://cdn.example/images/offer-2.gif"),
                                                state = RedemptionReceiptUIModel.State.PROCESSED,
                                                submissionDate = StringSource.String("Submitted Jan 17, 2020 4:52 PM"),
                                                buttonTapped = { visibility = View.GONE }
                                        )
                                )
                            }
                        }, false),
                        DebugCell.CustomViewCell({
                            // The same receipt in the HIDDEN state, the third of the three enum
                            // cases used here.
                            RedemptionReceiptView(context!!).apply {
                                // With `buttonTapped` still supplied, this row can also hide
                                // itself when its button is tapped.
                                bind(
                                        RedemptionReceiptUIModel(
                                                image = ImageSource.UrlSource("https://cdn.example/images/offer-2.gif"),
                                                state = RedemptionReceiptUIModel.State.HIDDEN,
                                                submissionDate = StringSource.String("Submitted Jan 17, 2020 4:52 PM"),
                                                buttonTapped = { visibility = View.GONE }
                                        )
                                )
                            }
                        }, false),
                        DebugCell.CustomViewCell({
                            // The first of five redemption offer rows, which together cover the
                            // Pending, Inquired, Declined and two Credited states. This one is a
                            // coupon with no condition, in Pending.
                            RedemptionOfferView(context!!).apply {
                                // `condition = null` leaves out the purchase condition line for
                                // this coupon.
                                bind(
                                        RedemptionOfferUIModel(
                                                title = StringSource.String("Luminelle\u00ae Beauty"),
                                                image = ImageSource.UrlSource("https://cdn.example/images/offer-2.gif"),
                                                savings = RedemptionOfferUIModel.Savings.Coupons(
                                                        savings = StringSource.String("$2 back"), condition = null
                                                ),
                                                state = RedemptionOfferUIModel.State.Pending,
                                                itemTapped = { visibility = View.GONE }
                                        )
                                )
                            }
                        }, false),
                        DebugCell.CustomViewCell({
                            // Inquired carries a reason string, unlike the Inquired state of the
                            // redemption rows above, which carries an optional amount.
                            RedemptionOfferView(context!!).apply {
                                // The same title, image and savings as the Pending row, so the
                                // state alone drives the difference.
                                bind(
                                        RedemptionOfferUIModel(
                                                title = StringSource.String("Luminelle\u00ae Beauty"),
                                                image = ImageSource.UrlSource("https://cdn.example/images/offer-2.gif"),
                                                savings = RedemptionOfferUIModel.Savings.Coupons(
                                                        savings = StringSource.String("$2 back"), condition = null
                                                ),
                                                state = RedemptionOfferUIModel.State.Inquired(StringSource.String("Receipt unclear")),
                                                itemTapped = { visibility = View.GONE }
                                        )
                                )
                            }
                        }, false),
                        DebugCell.CustomViewCell({
                            // Declined with a reason. It is the only coupon row in this run whose
                            // `condition` is not null.
                            RedemptionOfferView(context!!).apply {
                                // `reason` is named and is the only data this state carries.
                                bind(
                                        RedemptionOfferUIModel(
                                                title = StringSource.String("Oakfield\u00ae"),
                                                image = ImageSource.UrlSource("https://cdn.example/images/offer-4.gif"),
                                                savings = RedemptionOfferUIModel.Savings.Coupons(
                                                        savings = StringSource.String("$1 back"), condition = StringSource.String("buy 2")
                                                ),
                                                state = RedemptionOfferUIModel.State.Declined(
                                                        reason = StringSource.String("Redeemed at Parkside Market")
                                                ),
                                                itemTapped = { visibility = View.GONE }
                                        )
                                )
                            }
                        }, false),
                        DebugCell.CustomViewCell({
                            // Credited takes `amount` as the Double `0.75`, while the savings
                            // label is a separate string. The view gets both, and nothing here
                            // checks that they agree.
                            RedemptionOfferView(context!!).apply {
                                bind(
                                        RedemptionOfferUIModel(
                                                title = StringSource.String("Dellmont\u00ae"),
                                                image = ImageSource.UrlSource("https://cdn.example/images/offer-2.gif"),
                                                savings = RedemptionOfferUIModel.Savings.Coupons(
                                                        savings = StringSource.String("75\u00A2 back"), condition = null
                                                ),
                                                state = RedemptionOfferUIModel.State.Credited(amount = 0.75),
                                                itemTapped = { visibility = View.GONE }
                                        )
                                )
                            }
                        }, false),
                        DebugCell.CustomViewCell({
                            // This is the only offer with a progress bar. It tracks 3.21 of 10.00
                            // dollars completed, none pending; the bar works out the remainder
                            // itself. The credited amount of 3.21 equals the completed
                            // part.
                            RedemptionOfferView(context!!).apply {
                                // Uses `Savings.Continuity` rather than `Coupons`, which is the
                                // savings kind that comes with a progress model. The bar values
                                // are passed to `ProgressBarUIModel.create` as named arguments.
                                bind(
                                        RedemptionOfferUIModel(
                                                title = StringSource.String("Crestwood\u00ae"),
                                                image = ImageSource.UrlSource("https://cdn.example/images/offer-3.gif"),
                                                savings = RedemptionOfferUIModel.Savings.Continuity(
                                                        savings = StringSource.String("$5 back"), condition = StringSource.String("spend $10")
                                                ),
                                                state = RedemptionOfferUIModel.State.Credited(amount = 3.21),
                                                progress = ProgressBarUIModel.create(
                                                        type = ProgressBarUIModel.Type.DOLLAR,
                                                        pendingValue = 0.0,
                                                        progressValue = 3.21,
                                                        rewardValue = 10.00
                                                ),
                                                itemTapped = { visibility = View.GONE }
                                        )
                                )
                            }
                        }, false),
                        DebugCell.CustomViewCell({
                            // A footer with start-aligned text. The text is the first argument,
                            // passed by position, and `style` is named.
                            ListFooterView(context!!).apply {
                                // Only the text and the alignment are set for this footer.
                                bind(
                                        ListFooterUIModel(
                                                StringSource.String("Savings are added to your PayPal account."),
                                                style = ListFooterUIModel.Style.START_ALIGNED
                                        )
                                )
                            }
                        }, false),
                        DebugCell.CustomViewCell({
                            // A centered footer. The embedded `\n` splits the text over two lines,
                            // so it shows how multi-line text lines up.
                            ListFooterView(context!!).apply {
                                // The two footer cells differ in text and style, covering both
                                // alignment options used here.
                                bind(
                                        ListFooterUIModel(
                                                StringSource.String("Copyright \u00a9 1890 Orbitrex Corp.\nVersion 42.0.0.1"),
                                                style = ListFooterUIModel.Style.CENTERED
                                        )
                                )
                            }
                        }, false),
                        // TutorialView
                        DebugCell.CustomViewCell({
                            // The tutorials use string resources through `StringSource.Res`
                            // instead of literals. In this one, only the third item sets `imageTintColor`,
                            // so its icon is recolored white while the others keep their drawable
                            // colors.
                            TutorialView(context!!).apply {
                                // A tutorial with three items. Every item sets `titleColor` to
                                // white through `Value.ResValue`, so all titles share one color.
                                bindModel(
                                        TutorialUIModel(
                                                title = StringSource.Res(R.string.offers_tutorialViewTitle_text),
                                                itemContainer = ListItemContainerUIModel(
                                                        listOf(
                                                                ListItemUIModel(
                                                                        title = StringSource.Res(R.string.offers_tutorialViewActivateListItem_text),
                                                                        titleColor = Value.ResValue(android.R.color.white),
                                                                        image = ImageSource.DrawableSource(R.drawable.ic_tutorial_activate)
                                                                ),
                                                                ListItemUIModel(
                                                                        title = StringSource.Res(R.string.offers_tutorialViewCheckoutListItem_text),
                                                                        titleColor = Value.ResValue(android.R.color.white),
                                                                        image = ImageSource.DrawableSource(R.drawable.ic_tutorial_redeem)
                                                                ),
                                                                ListItemUIModel(
                                                                        title = StringSource.Res(R.string.offers_tutorialViewPayPalListItem_text),
                                                                        titleColor = Value.ResValue(android.R.color.white),
                                                                        image = ImageSource.DrawableSource(R.drawable.ic_paypal),
                                                                        imageTintColor = Value.ResValue(android.R.color.white)
                                                                )
                                                        )
                                                )
                                        )
                                )
                            }
                        }, false),
                        DebugCell.CustomViewCell({
                            // A single item with `image = null` covers a tutorial row
                            // without an icon.
                            TutorialView(context!!).apply {
                                // This tutorial and the next have one item each, so they also
                                // cover a single-row container. Both use separate title and
                                // description resources.
                                bindModel(
                                        TutorialUIModel(
                                                title = StringSource.Res(R.string.myList_tutorialViewTitle_text),
                                                itemContainer = ListItemContainerUIModel(
                                                        listOf(
                                                                ListItemUIModel(
                                                                        title = StringSource.Res(R.string.myList_tutorialViewDescription_text),
                                                                        titleColor = Value.ResValue(android.R.color.white),
                                                                        image = null
                                                                )
                                                        )
                                                )
                                        )
                                )
                            }
                        }, false),
                        DebugCell.CustomViewCell({
                            // The same shape as the previous tutorial, with only the two string
                            // resources changed.
                            TutorialView(context!!).apply {
                                // `image = null` again leaves out the icon for this row.
                                bindModel(
                                        TutorialUIModel(
                                                title = StringSource.Res(R.string.retailers_tutorialViewTitle_text),
                                                itemContainer = ListItemContainerUIModel(
                                                        listOf(
                                                                ListItemUIModel(
                                                                        title = StringSource.Res(R.string.retailers_tutorialViewDescription_text),
                                                                        titleColor = Value.ResValue(android.R.color.white),
                                                                        image = null
                                                                )
                                                        )
                                                )
                                        )
                                )
                            }
                        }, false),
                        DebugCell.CustomViewCell({
                            // The step numbers are literal strings, not derived from each item's
                            // position. Reordering or inserting items means renumbering them by
                            // hand.
                            OrderedListItemContainerView(context!!).apply {
                                // The container model takes the items as one list, and they appear
                                // in the order given.
                                bindTo(OrderedListItemContainerUIModel(
                                        listOf(
                                                OrderedListItemUIModel(
                                                        stepNumber = StringSource.String("1"),
                                                        title = StringSource.String("Tap Notifications")
                                                ),
                                                OrderedListItemUIModel(
                                                        stepNumber = StringSource.String("2"),
                                                        title = StringSource.String("Turn on Allow Notifications")
                                                )
                                        ))
                                )
                            }
                        }, false)
                )
        )
    }
}
