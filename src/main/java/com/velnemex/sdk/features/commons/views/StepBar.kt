package com.velnemex.sdk.features.commons.views

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Region
import android.os.Build
import android.text.TextPaint
import android.util.AttributeSet
import android.util.SparseArray
import android.util.TypedValue
import android.view.View
import android.view.animation.AnimationUtils

import androidx.core.content.res.ResourcesCompat

import com.velnemex.sdk.R
import com.velnemex.sdk.features.commons.AnimatorListener

import kotlin.math.max
import kotlin.math.min

/**
 * Draws a rounded bar cut into totalStep equal segments, two overlapping progress fills, and
 * labelled bubbles under chosen step positions.
 */
class StepBar : View {
    interface StepReachedListener {
        fun onStepReached(stepReached: Int)
    }

    /** Background bar property */
    private var backgroundBarColor: Int = DEFAULT_BACKGROUND_BAR_COLOR
    private var backgroundStrokeColor: Int = DEFAULT_BACKGROUND_BAR_STROKE_COLOR
    private var barRadius: Int = 0
    private lateinit var backgroundRect: RectF

    /** L'épaisseur du contour en pixels.  */
    private var strokeSize: Int = DEFAULT_STROKE_SIZE

    /** Paint de la barre */
    private lateinit var backgroundBarPaint: Paint

    /** Paint du contour  */
    private lateinit var backgroundStrokePaint: Paint

    private var firstProgressBarStrokeColor: Int = DEFAULT_PROGRESS_BAR_STROKE_COLOR
    private var secondProgressBarStrokeColor: Int = DEFAULT_PROGRESS_BAR_STROKE_COLOR

    /** Paint du contour  */
    private lateinit var firstProgressBarStrokePaint: Paint
    private lateinit var secondProgressBarStrokePaint: Paint

    /** Hauteur de la barre  */
    private var barHeight: Int = DEFAULT_BAR_HEIGHT

    /** Couleur de la barre de progression  */
    private var firstProgressBarColor: Int = DEFAULT_PROGRESS_BAR_COLOR
    private var secondProgressBarColor: Int = DEFAULT_PROGRESS_BAR_COLOR

    /** Paint de la barre de progression  */
    private lateinit var firstProgressBarPaint: Paint
    private lateinit var secondProgressBarPaint: Paint

    /** Paint du rectangle utilisé pour la découpe du path  */
    private lateinit var compatSeparatorPaint: Paint
    private lateinit var firstProgressBarPath: Path
    private lateinit var secondProgressBarPath: Path

    /** Largeur des traits verticaux de séparation  */
    private var separatorWidth: Int = DEFAULT_SEPARATOR_WIDTH

    /** Liste des rectangles ayant servis à créer le path pour être ensuite affichée et
     * permettre de créer la découpe des traits blancs. */
    private lateinit var separatorRectList: MutableList<RectF>
    private var bubbleStrokeColor: Int = DEFAULT_BUBBLE_STROKE_COLOR
    private var bubbleStrokeSize: Int = DEFAULT_BUBBLE_STROKE_SIZE

    /** Contient les Paths de chaque bulle preformaté lors de la config de la barre.
     * Utile pour ne pas avoir à les refaires à chaque appel de oDraw.  */
    private lateinit var bubblePathList: SparseArray<Path>

    /** Contient les point du texte à dessiner pour chaque bulle preformaté lors de la config de la barre.
     * Utile pour ne pas avoir à les refaires à chaque appel de oDraw.  */
    private lateinit var bubbleTextPointList: SparseArray<Point>
    /**
     * This maps a step index to its label; an absent key means no bubble for that step. It stays
     * empty until configure, which also leaves the bubble height out of onMeasure.
     */
    private lateinit var stepSparseArray: SparseArray<String>
    /** Espacement à avoir entre le bas de la barre/progressBar et le haut du triangle de la bulle  */
    private var bubbleMarginTop: Int = DEFAULT_BUBBLE_MARGIN_TOP

    /** Hauteur du triangle de la bulle  */
    private var triangleBubbleHeight: Int = DEFAULT_BUBBLE_TRIANGLE_HEIGHT

    /** Largeur de la base du triangle de la bulle  */
    private var triangleBubbleWidth: Int = DEFAULT_BUBBLE_TRIANGLE_WIDTH

    /** Espace entre les bord du Rectangle de la bulle et le texte  */
    private var bubbleRectanglePadding: Int = DEFAULT_BUBBLE_PADDING
    private var bubbleActiveTextColor: Int = DEFAULT_BUBBLE_ACTIVE_TEXT_COLOR
    private var bubbleInactiveTextColor: Int = DEFAULT_BUBBLE_INACTIVE_TEXT_COLOR

    /** Taille de la police de caractère de l'étape  */
    private var bubbleTextSize: Int = DEFAULT_BUBBLE_TEXT_SIZE

    /** Paint de la bulle pour les étapes inactives */
    private lateinit var bubbleInactivePaint: Paint

    /** Paint de la bulle pour les étapes atteinte */
    private lateinit var firstBubbleActivePaint: Paint
    private lateinit var secondBubbleActivePaint: Paint

    /** Paint du contour de la bulle  */
    private lateinit var bubbleStrokePaint: Paint

    /** Paint du texte de la bulle pour les étape active */
    private lateinit var bubbleActiveTextPaint: TextPaint

    /** Paint du texte de la bulle pour les étape inactive */
    private lateinit var bubbleInactiveTextPaint: TextPaint

    private var animator: ValueAnimator? = null

    /** Nombre d'étape finale  */
    private var totalStep: Int = 1

    /** Nombre d'étape actuelle  */
    private var firstCurrentStep: Float = 0f

    /** Nombre d'étape actuelle  */
    private var secondCurrentStep: Float = 0f
    /**
     * When true, every labelled step at or below the current progress keeps an active bubble;
     * otherwise only the nearest one does.
     */
    private var keepBubbleActive: Boolean = false
    private var firstActiveSteps = mutableListOf<Int>()
    private var secondActiveSteps = mutableListOf<Int>()

    /** Temps de l'animation en ms  */
    private var animationDuration: Int = DEFAULT_ANIMATION_DURATION

    /** Int passé par la persistance disant quel interpolateur utiliser  */
    private var animationInterpolator: Int = DEFAULT_ANIMATION_INTERPOLATOR
    /**
     * This is the top edge of the bar fill, set in computePositionAndDimension.
     */
    private var yMin: Float = 0.0f

    var stepReachedListener: StepReachedListener? = null

    /**
     * Contrusteur utilisé si l'object est créé seulement depuis le code.
     * @param context Le context de l'application
     */
    constructor(context: Context) : super(context) {
        // No attributes are read here, so the dimension fields keep the companion values as raw
        // pixel counts, not dp.
        init()
    }


    /**
     * Contructeur de la vue qui applique un style par défaut.
     * @param context Le context de l'application
     * @param defStyleAttr le style à appliquer
     */
    constructor(context: Context, defStyleAttr: Int) : super(context) {
        // The int is passed to obtainStyledAttributes as a default style resource, not as a theme
        // attribute.
        initAttributes(context, null, defStyleAttr)
        init()
    }

    /**
     * Constructeur de la vue. Appelé automatiquement si le viex est utilisé depuis le XML
     * @param context Le context de l'application.
     * @param attrs attributs du XML.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initAttributes(context, attrs)
        init()
    }

    /**
     * Constructeur de la vue pouvant prendre en compte un style par defaut.
     * Appelé automatiquement si le viex est utilisé depuis le XML
     * @param context Le context de l'application
     * @param attrs attributs du XML
     * @param defStyleAttr le style à appliquer
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initAttributes(context, attrs)
        init()
    }

    /**
     * Va chercher tous les paramêtre par défaut
     */
    private fun init() {
        // This is integer division: a barHeight of 11 px gives radius 5. It runs after
        // initAttributes, so the XML height is used.
        barRadius = this.barHeight / 2 // divisé par deux car radius = hauteur de la barre/2

        // Background paint
        backgroundStrokePaint = Paint(Paint.ANTI_ALIAS_FLAG)
        backgroundStrokePaint.setColor(backgroundStrokeColor)
        backgroundStrokePaint.setStyle(Paint.Style.STROKE)
        backgroundStrokePaint.setStrokeWidth(strokeSize.toFloat())

        // Copying keeps the STROKE style and strokeSize width; only the colour differs.
        firstProgressBarStrokePaint = Paint(backgroundStrokePaint)
        firstProgressBarStrokePaint.isAntiAlias = true
        firstProgressBarStrokePaint.color = firstProgressBarStrokeColor

        secondProgressBarStrokePaint = Paint(firstProgressBarStrokePaint)
        secondProgressBarStrokePaint.color = secondProgressBarStrokeColor

        backgroundBarPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        backgroundBarPaint.setColor(backgroundBarColor)
        backgroundBarPaint.setStyle(Paint.Style.FILL)

        // Compat seperator paint
        compatSeparatorPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        compatSeparatorPaint.setColor(Color.WHITE)
        compatSeparatorPaint.setStyle(Paint.Style.FILL)

        separatorRectList = ArrayList()

        // Paint first progress bar
        firstProgressBarPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        firstProgressBarPaint.setColor(firstProgressBarColor)
        firstProgressBarPaint.setStyle(Paint.Style.FILL)

        // Paint second progress bar
        secondProgressBarPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        secondProgressBarPaint.setColor(secondProgressBarColor)
        secondProgressBarPaint.setStyle(Paint.Style.FILL)

        // Paint du contour de la bulle
        bubbleStrokePaint = Paint(Paint.ANTI_ALIAS_FLAG)
        bubbleStrokePaint!!.setColor(bubbleStrokeColor)
        bubbleStrokePaint!!.setStyle(Paint.Style.STROKE)
        bubbleStrokePaint!!.setStrokeWidth(bubbleStrokeSize.toFloat())

        // TextPaint de la bulle active
        bubbleActiveTextPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
        bubbleActiveTextPaint.typeface = ResourcesCompat.getFont(
            context,
            R.font.shm_font
        )

        bubbleActiveTextPaint.setColor(bubbleActiveTextColor)
        bubbleActiveTextPaint.textSize = bubbleTextSize.toFloat()

        // TextPaint de la bulle inactive
        bubbleInactiveTextPaint = TextPaint(bubbleActiveTextPaint)
        bubbleInactiveTextPaint.setColor(bubbleInactiveTextColor)

        // Paint de la bulle active premiere bar
        firstBubbleActivePaint = Paint(Paint.ANTI_ALIAS_FLAG)
        firstBubbleActivePaint.setColor(firstProgressBarColor)
        firstBubbleActivePaint.setStyle(Paint.Style.FILL)

        // Paint de la bulle active seconde bar
        secondBubbleActivePaint = Paint(firstBubbleActivePaint)
        secondBubbleActivePaint.setColor(secondProgressBarColor)

        // Paint de la bulle inactive
        bubbleInactivePaint = TextPaint(firstBubbleActivePaint)
        bubbleInactivePaint.setColor(backgroundBarColor)

        stepSparseArray = SparseArray()
    }

    /**
     * Va chercher les attribut de type TypedArray contenue fichier
     * R.sclare.StepBar et les places dans les paramêtres de la vue
     * @param context Le context de l'application
     * @param attrs attributs du XML
     * @param defStyleAttr le style à appliquer
     */
    private fun initAttributes(context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0) {
        val a = context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.StepBar,
            0, defStyleAttr
        )

        try {
            val resources =
                this.resources

            backgroundBarColor = a.getColor(
                R.styleable.StepBar_stb_background_bar_color,
                DEFAULT_BACKGROUND_BAR_COLOR
            )

            firstProgressBarColor = a.getColor(
                R.styleable.StepBar_stb_first_progress_bar_color,
                DEFAULT_PROGRESS_BAR_COLOR
            )

            secondProgressBarColor = a.getColor(
                R.styleable.StepBar_stb_second_progress_bar_color,
                DEFAULT_PROGRESS_BAR_COLOR
            )
            barHeight =
                a.getDimensionPixelOffset(
                    R.styleable.StepBar_stb_bar_height,
                    getPixelSize(resources, DEFAULT_BAR_HEIGHT)
                )

            separatorWidth =
                a.getDimensionPixelOffset(
                    R.styleable.StepBar_stb_separator_width,
                    getPixelSize(resources, DEFAULT_SEPARATOR_WIDTH)
                )

            triangleBubbleHeight =
                a.getDimensionPixelOffset(
                    R.styleable.StepBar_stb_bubble_triangle_height,
                    getPixelSize(resources, DEFAULT_BUBBLE_TRIANGLE_HEIGHT)
                )

            triangleBubbleWidth =
                a.getDimensionPixelOffset(
                    R.styleable.StepBar_stb_bubble_triangle_width,
                    getPixelSize(resources, DEFAULT_BUBBLE_TRIANGLE_WIDTH)
                )

            bubbleRectanglePadding =
                a.getDimensionPixelOffset(
                    R.styleable.StepBar_stb_bubble_padding,
                    getPixelSize(resources, DEFAULT_BUBBLE_PADDING)
                )

            bubbleMarginTop =
                a.getDimensionPixelOffset(
                    R.styleable.StepBar_stb_bubble_margin_top,
                    getPixelSize(resources, DEFAULT_BUBBLE_MARGIN_TOP)
                )
            bubbleActiveTextColor = a.getColor(
                R.styleable.StepBar_stb_bubble_active_text_color,
                DEFAULT_BUBBLE_ACTIVE_TEXT_COLOR
            )
            bubbleInactiveTextColor = a.getColor(
                R.styleable.StepBar_stb_bubble_inactive_text_color,
                DEFAULT_BUBBLE_INACTIVE_TEXT_COLOR
            )

            // Text size uses getDimensionPixelSize, which rounds, while the other dimensions use
            // getDimensionPixelOffset, which truncates.
            bubbleTextSize = a.getDimensionPixelSize(
                R.styleable.StepBar_stb_bubble_text_size,
                getPixelSize(resources, DEFAULT_BUBBLE_TEXT_SIZE)
            )

            bubbleStrokeColor = a.getColor(
                R.styleable.StepBar_stb_bubble_stroke_color,
                DEFAULT_BUBBLE_STROKE_COLOR
            )
            bubbleStrokeSize =
                a.getDimensionPixelOffset(
                    R.styleable.StepBar_stb_bubble_stroke_size,
                    getPixelSize(resources, DEFAULT_BUBBLE_STROKE_SIZE)
                )

            // totalStep must stay at least 1, because progress and separator spacing divide by it.
            totalStep = a.getInteger(R.styleable.StepBar_stb_nb_step, 1)
            // Only the first bar's progress can come from XML; the second starts at 0.
            firstCurrentStep = a.getFloat(R.styleable.StepBar_stb_progress, 0f)

            backgroundStrokeColor = a.getColor(
                R.styleable.StepBar_stb_background_bar_stroke_color,
                DEFAULT_BACKGROUND_BAR_STROKE_COLOR
            )

            firstProgressBarStrokeColor = a.getColor(
                R.styleable.StepBar_stb_first_progress_bar_stroke_color,
                DEFAULT_PROGRESS_BAR_STROKE_COLOR
            )

            secondProgressBarStrokeColor = a.getColor(
                R.styleable.StepBar_stb_second_progress_bar_stroke_color,
                DEFAULT_PROGRESS_BAR_STROKE_COLOR
            )

            strokeSize =
                a.getDimensionPixelOffset(
                    R.styleable.StepBar_stb_stroke_size,
                    getPixelSize(resources, DEFAULT_STROKE_SIZE)
                )

            animationDuration = a.getInteger(
                R.styleable.StepBar_stb_animation_duration,
                DEFAULT_ANIMATION_DURATION
            )

            animationInterpolator = a.getResourceId(
                R.styleable.StepBar_stb_animation_interpolator,
                DEFAULT_ANIMATION_INTERPOLATOR
            )
        } finally {
            // It is recycled in finally, so the TypedArray is returned even if a lookup throws.
            a.recycle()
        }
    }


    /**
     * Methode principale de la vue permetant de dessiner tous les éléments
     * avec les objets Paint associés.
     *
     *
     * Cette methode est appelé automatiquement par android à chaque fois que la vue doit être redessinée.
     *
     * @param canvas, vue graphique de la vue
     */
    public override fun onDraw(canvas: Canvas) {
        // Active bubbles are recomputed from the current progress on every frame, because the
        // animation listener updates only the paths, never these lists.
        setFirstActiveStep(keepBubbleActive)
        setSecondActiveStep(keepBubbleActive)
        // The separator clips are added first and never restored, so they cut through the
        // background, both bars and the bubbles drawn after them in this pass.
        drawSeparator(canvas)
        drawBackground(canvas)
        // The second bar is drawn before the first, so the first covers it where both are filled.
        drawSecondProgressBar(canvas)
        drawFirstProgressBar(canvas)
        drawAllBubbles(canvas)
        super.onDraw(canvas)
    }


    /**
     * Calcul final de la taille graphique de la vue en fonction de l'espace alloué par le layout parent
     *
     * Cette methode est appelé automatiquement par android dans son processus de création de layout.
     *
     * @param widthMeasureSpec Contrainte de la largeur de la vue
     * @param heightMeasureSpec Contrainte de la hauteur du contour
     */
    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var w: Int
        var h: Int
        val resources =
            this.resources
        w = getPixelSize(resources, DEFAULT_WIDTH)

        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        var heightSize = MeasureSpec.getSize(heightMeasureSpec)

        when (widthMode) {
            // With no width constraint, the view keeps DEFAULT_WIDTH in dp; AT_MOST caps it at the
            // available size.
            MeasureSpec.AT_MOST -> w = min(w, widthSize)
            MeasureSpec.EXACTLY -> w = widthSize
            MeasureSpec.UNSPECIFIED -> {
            }
        }
        // When the height is not exact, it fits the bar, its stroke on both sides and, when labels
        // exist, one text line with padding and the bubble margin. Example at density 2 with
        // defaults and no padding: 20 + 2 * 10 + 16 + 2 * 16 + 8 = 96 px.
        when (heightMode) {
            MeasureSpec.EXACTLY -> h = heightSize
            // un peu bof comme calcul mais fonctionel
            else -> h = (paddingTop
                    + paddingBottom
                    + this.barHeight +
                    strokeSize * 2 + if (stepSparseArray.size() == 0) 0 else bubbleTextSize + 2 * bubbleRectanglePadding + bubbleMarginTop)
        }
        setMeasuredDimension(w, h)
    }

    /**
     * Appelé à chaque fois que la taille de la vue est modifier.
     *
     * Appelé automatiquement par android.
     *
     * @param w nouvelle largeur en pixels
     * @param h nouvellle hauteur en pixels
     * @param oldw ancienne largeur en pixels
     * @param oldh ancienne hauteur en pixels
     */
    public override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // All geometry is in absolute pixels, so every size change rebuilds it.
        computePositionAndDimension(w)
    }

    /**
     * Methode permetant de configurer la vue de manier dynamique.
     *
     * @param nbStep           Le nombre totale d'étape
     * @param stepMap          liste associative des valeur textuelle de chaque étape
     * @param keepBubbleActive booléen permetant de garder ou non les bulles active après étape
     */
    fun configure(nbStep: Int, stepMap: SparseArray<String>, keepBubbleActive: Boolean = false) {
        this.keepBubbleActive = keepBubbleActive
        this.totalStep = nbStep
        // stepMap is kept by reference. Bubble paths are rebuilt only here and on size changes.
        this.stepSparseArray = stepMap
        // width is 0 until the first layout; onSizeChanged then recomputes with the real width.
        // requestLayout is needed because the measured height depends on whether labels exist.
        computePositionAndDimension(width)
        requestLayout()
    }

    /**
     * Calcule la taille et la position des differens PATH graphique de la vue
     * @param w largeur en pixels
     */
    private fun computePositionAndDimension(w: Int) {
        val innerW = (w
                - paddingLeft
                - paddingRight).toFloat()

        // This is integer division: strokeSize 5 gives an offset of 2, keeping the top half of the
        // stroke inside the view.
        yMin = (strokeSize / 2 + paddingTop).toFloat()


        // Separators cut only the interior boundaries. Example: totalStep 4 and innerW 400 give
        // three cuts centred at paddingLeft + 100, 200 and 300, each separatorWidth wide. Their
        // vertical span reaches past the stroke above and below the bar.
        val separatorXStart = paddingLeft + innerW / totalStep
        val sepSpacing = innerW / totalStep
        // The field list is cleared and refilled because drawSeparator iterates it; the local list
        // of the same name only shadows it.
        separatorRectList.clear()
        val separatorRectList = (0 until totalStep - 1)
            .map { RectF(
                separatorXStart + it * sepSpacing - separatorWidth / 2,
                (paddingTop - strokeSize / 2).toFloat(),
                separatorXStart + it * sepSpacing + separatorWidth / 2,
                (paddingTop + barHeight + strokeSize).toFloat()
            ) }
        for (tmp in separatorRectList) {
            this.separatorRectList.add(tmp)
        }

        backgroundRect =
            RectF(
                paddingLeft.toFloat(),
                yMin,
                (w - paddingRight).toFloat(),
                yMin + barHeight
            )
        updateFirstProgressBarPath()
        updateSecondProgressBarPath()
        bubblePathList = SparseArray()
        bubbleTextPointList = SparseArray()

        // Bubbles can sit at totalStep + 1 positions: step 0 on the left edge, step totalStep on
        // the right edge, and interior steps on the separators. Labels keyed outside 0..totalStep
        // are never laid out.
        for (i in 0..totalStep) {
            if (stepSparseArray[i] != null) {
                // The tip sits bubbleMarginTop below yMin + barHeight.
                val center = Point(
                    (paddingLeft + i * sepSpacing).toInt(),
                    (yMin + barHeight + bubbleMarginTop).toInt()
                )

                val triangleP1 = Point(
                    center.x - triangleBubbleWidth / 2,
                    center.y + triangleBubbleHeight
                )
                val triangleP2 = Point(
                    center.x + triangleBubbleWidth / 2,
                    center.y + triangleBubbleHeight
                )

                val bubbleString: String = stepSparseArray.get(i)!!
                val bounds = Rect()
                bubbleActiveTextPaint.getTextBounds(bubbleString, 0, bubbleString.length, bounds)
                val bubbleWidth = bubbleActiveTextPaint.measureText(bubbleString).toInt()
                // getTextBounds is relative to the baseline, with top negative. Example: top -12
                // and bottom 0 give 12, while a descender with bottom 3 gives 9.
                val bubbleHeight = -(bounds.bottom + bounds.top)
                val textPadX = bubbleWidth + 2 * bubbleRectanglePadding
                val textPadY = bubbleHeight + 2 * bubbleRectanglePadding

                // drawText takes the left end of the baseline. x centres the measured width under
                // the tip, and y puts the baseline bubbleHeight below the top padding of the
                // rectangle.
                val textPoint = Point(
                    center.x - bubbleWidth / 2,
                    triangleP1.y + bubbleHeight + bubbleRectanglePadding
                )

                bubbleTextPointList!!.append(i, textPoint)

                /** Creation des points composants les rectangles arrondit  */

                val topRect =
                    RectF(
                        (center.x - textPadX / 2).toFloat(),
                        center.y + triangleBubbleHeight.toFloat(),
                        center.x - textPadX / 2 + barRadius * 2.toFloat(),
                        center.y + triangleBubbleHeight + barRadius * 2.toFloat()
                    )

                val bottomRect = RectF(
                    topRect.left,
                    center.y + triangleBubbleHeight.toFloat() + textPadY - barRadius * 2,
                    topRect.right,
                    center.y + triangleBubbleHeight + textPadY.toFloat()
                )

                val rightRect = RectF(
                    bottomRect.left + textPadX.toFloat() - barRadius * 2,
                    bottomRect.top,
                    bottomRect.left + textPadX.toFloat(),
                    bottomRect.bottom
                )
                val leftRect = RectF(
                    rightRect.left,
                    topRect.top,
                    rightRect.right,
                    topRect.bottom
                )

                /** Creation du PATH globale  */

                val bubblePath = Path()
                // The outline runs from the tip to the left base of the triangle and leftwards
                // along the top edge. It then goes counterclockwise round the four corners, back
                // along the top to the right base, and up to the tip. The triangle base lies on
                // the rectangle top, so the tip points up at the bar.
                bubblePath.moveTo(center.x.toFloat(), center.y.toFloat())
                bubblePath.lineTo(triangleP1.x.toFloat(), triangleP1.y.toFloat())

                bubblePath.lineTo(topRect.right, topRect.top)
                bubblePath.arcTo(topRect, -90f, -90f)
                bubblePath.lineTo(bottomRect.left, bottomRect.top)
                bubblePath.arcTo(bottomRect, -180f, -90f)
                bubblePath.lineTo(rightRect.left, rightRect.bottom)
                bubblePath.arcTo(rightRect, -270f, -90f)
                bubblePath.lineTo(leftRect.right, leftRect.bottom)
                bubblePath.arcTo(leftRect, 0f, -90f)
                bubblePath.lineTo(triangleP2.x.toFloat(), triangleP2.y.toFloat())
                bubblePath.lineTo(center.x.toFloat(), center.y.toFloat())
                bubblePath.close()

                bubblePathList!!.append(i, bubblePath)
            }
        }
    }

    private fun updateFirstProgressBarPath() {
        val innerW =
            (width - paddingLeft - paddingRight).toFloat()

        firstProgressBarPath = Path()
        // The path stays empty while the filled width is below barRadius, so no fill is drawn
        // until the left cap fits.
        if (getFirstPercentProgress() * innerW >= barRadius) {
            firstProgressBarPath.moveTo((paddingLeft + barRadius).toFloat(), yMin)

            val rectLeft = RectF(
                paddingLeft.toFloat(),
                yMin,
                (paddingLeft + barRadius * 2).toFloat(),
                yMin + barRadius * 2
            )

            // Sweeping -180 degrees from the top traces the left half circle down to the bottom
            // edge.
            firstProgressBarPath.arcTo(rectLeft, -90f, -180f)

            /** La douce magie de l'arrondi  */
            if (getFirstPercentProgress() * innerW > innerW - barRadius) {
                // The right end is rounded only once the fill is within barRadius of the end.
                // Example: with innerW 400 and barRadius 10, it is rounded from 390 px on.
                firstProgressBarPath.lineTo(paddingLeft + getFirstPercentProgress() * innerW - barRadius, yMin + barHeight)

                val rectRight = RectF(
                    paddingLeft + getFirstPercentProgress() * innerW - barRadius * 2,
                    yMin,
                    paddingLeft + getFirstPercentProgress() * innerW,
                    yMin + barHeight
                )
                firstProgressBarPath.arcTo(rectRight, 90f, -180f)
            } else {
                // This is a flat end, inset by strokeSize / 2 in integer pixels. Example: step 1
                // of 4 over innerW 400 ends at paddingLeft + 100 - strokeSize / 2.
                firstProgressBarPath.lineTo(paddingLeft + getFirstPercentProgress() * innerW - strokeSize / 2, yMin + barHeight)
                firstProgressBarPath.lineTo(paddingLeft + getFirstPercentProgress() * innerW - strokeSize / 2, yMin)
            }
            firstProgressBarPath.lineTo(paddingLeft + barRadius.toFloat(), yMin)
            firstProgressBarPath.close()
        }
    }

    private fun updateSecondProgressBarPath() {
        val innerW =
            (width - paddingLeft - paddingRight).toFloat()

        secondProgressBarPath = Path()
        if (getSecondPercentProgress() * innerW >= barRadius) {
            secondProgressBarPath.moveTo((paddingLeft + barRadius).toFloat(), yMin)

            val rectLeft = RectF(
                paddingLeft.toFloat(),
                yMin,
                (paddingLeft + barRadius * 2).toFloat(),
                yMin + barRadius * 2
            )

            secondProgressBarPath.arcTo(rectLeft, -90f, -180f)

            /** La douce magie de l'arrondi  */
            if (getSecondPercentProgress() * innerW > innerW - barRadius) {
                // This uses the same geometry as updateFirstProgressBarPath, driven by
                // secondCurrentStep.
                secondProgressBarPath.lineTo(paddingLeft + getSecondPercentProgress() * innerW - barRadius, yMin + barHeight)

                val rectRight = RectF(
                    paddingLeft + getSecondPercentProgress() * innerW - barRadius * 2,
                    yMin,
                    paddingLeft + getSecondPercentProgress() * innerW,
                    yMin + barHeight
                )
                secondProgressBarPath.arcTo(rectRight, 90f, -180f)
            } else {
                secondProgressBarPath.lineTo(paddingLeft + getSecondPercentProgress() * innerW - strokeSize / 2, yMin + barHeight)
                secondProgressBarPath.lineTo(paddingLeft + getSecondPercentProgress() * innerW - strokeSize / 2, yMin)
            }
            secondProgressBarPath.lineTo(paddingLeft + barRadius.toFloat(), yMin)
            secondProgressBarPath.close()
        }
    }

    /**
     * Applique une animation sur la bar de progression, de la position
     * actuelle jusqu'à la nouvelle progression.
     * @param firstStep étape suivante
     * @param secondStep deuxième étape éventuelle pour avancer sur deux étapes
     */
    fun setCurrentStep(firstStep: Int, secondStep: Int = 0) {   //method to set current progress to fill
        // A firstStep outside 0..totalStep is ignored, with no animation and no callback.
        // secondStep is not range-checked.
        val errorNext = !((0 <= firstStep) && (totalStep >= firstStep))

        if (errorNext)
            return
        // Cancelling a running ValueAnimator also calls its onAnimationEnd, so the previous
        // listener still reports the step reached at the moment of cancellation.
        animator?.cancel()
        animator = ValueAnimator.ofFloat(firstCurrentStep, max(firstStep.toFloat(), secondStep.toFloat()))
        animator!!.duration = animationDuration.toLong()
        animator!!.interpolator = AnimationUtils.loadInterpolator(context, animationInterpolator)
        // A single animated value drives both bars. While it is at or below firstStep, it moves
        // the first bar. Past that point, the first bar is pinned at firstStep and the value moves
        // the second bar. Example: starting from 1 with firstStep 2 and secondStep 4, values 1 to
        // 2 fill the first bar, then 2 to 4 extend the second bar drawn underneath it.
        // secondCurrentStep is written only in the else branch, so it otherwise keeps its last
        // value.
        animator!!.addUpdateListener { valueAnimator ->
            val value = valueAnimator.animatedValue as Float
            if (value <= firstStep) {
                firstCurrentStep = value
                updateFirstProgressBarPath()
            } else {
                firstCurrentStep = firstStep.toFloat()
                updateFirstProgressBarPath()
                secondCurrentStep = value
                updateSecondProgressBarPath()
            }
            invalidate()
        }
        animator!!.addListener(object : AnimatorListener() {
            override fun onAnimationEnd(animation: Animator) {
                if (stepReachedListener != null) {
                    // This reports the whole part of firstCurrentStep, which equals firstStep when
                    // the animation ran to its end.
                    stepReachedListener!!.onStepReached(firstCurrentStep.toInt())
                }
            }
        })
        animator!!.start()
    }

    /**
     * Dessine le fond de la bar de progression, c'est à dire la forme arrondit au début correspondant
     * à la couleur et la bordure donnés dans le XML.
     * @param canvas Vue graphique sur laquelle dessiné
     */
    private fun drawBackground(canvas: Canvas) {
        canvas.drawRoundRect(backgroundRect, barRadius.toFloat(), barRadius.toFloat(), backgroundBarPaint)
        canvas.drawRoundRect(backgroundRect, barRadius.toFloat(), barRadius.toFloat(), backgroundStrokePaint)
    }

    private fun drawFirstProgressBar(canvas: Canvas) {
        canvas.drawPath(firstProgressBarPath, firstProgressBarPaint)
        canvas.drawPath(firstProgressBarPath, firstProgressBarStrokePaint)
    }

    private fun drawSecondProgressBar(canvas: Canvas) {
        canvas.drawPath(secondProgressBarPath, secondProgressBarPaint)
        canvas.drawPath(secondProgressBarPath, secondProgressBarStrokePaint)
    }

    /**
     * Fait des découpe sur le contour de la barre afin de réaliser le contour blanc entre chaque étape.
     * Gère en plus la retro-compatibiliter avant l'api 26.
     * @param canvas Vue graphique sur laquelle dessiné
     */
    private fun drawSeparator(canvas: Canvas) {
        // gestion de la rétro compatibilité
        for (separatorRect in separatorRectList) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
                // Before API 26, clipOutRect does not exist; clipRect with DIFFERENCE removes the
                // same area.
                canvas.clipRect(separatorRect, Region.Op.DIFFERENCE)
            else
                canvas.clipOutRect(separatorRect)
        }
    }

    private fun drawAllBubbles(canvas: Canvas) {
        for (i in 0..totalStep) {
            if (bubblePathList[i] != null)
                drawBubble(canvas, i)
        }
    }

    /**
     * Dessine la bulle correspondant au numéro d'étape
     * @param canvas Vue graphique sur laquelle dessiné
     */
    private fun drawBubble(canvas: Canvas, step: Int) {
        val textPos = bubbleTextPointList[step]
        val textString: String? = stepSparseArray.get(step)
        val bubblePath = bubblePathList[step]

        if (textPos == null || !(textString != null) || !(bubblePath != null))
            return

        val paint: Paint
        // A step active on both bars takes the first bar's colour.
        if (isFirstActiveStep(step)) {
            paint = firstBubbleActivePaint
        } else if (isSecondActiveStep(step)) {
            paint = secondBubbleActivePaint
        } else {
            paint = bubbleInactivePaint
        }
        val textPaint: TextPaint
        if (isFirstActiveStep(step) || isSecondActiveStep(step)) {
            textPaint = bubbleActiveTextPaint
        } else {
            textPaint = bubbleInactiveTextPaint
        }
        // The stroke is centred on the path, so filling after stroking covers its inner half and
        // only the outer half stays visible around the bubble.
        canvas.drawPath(bubblePath, bubbleStrokePaint)
        canvas.drawPath(bubblePath, paint)

        canvas.drawText(textString, textPos.x.toFloat(), textPos.y.toFloat(), textPaint)
    }

    private fun getPixelSize(resources: Resources, dpSize: Int): Int {
        // The result is truncated: 5 dp at density 1.5 is 7.5, giving 7 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpSize.toFloat(), resources.displayMetrics).toInt()
    }

    private fun getFirstPercentProgress(): Float {
        // The ratio is clamped to 0..1. Example: firstCurrentStep 3 of totalStep 4 gives 0.75, and
        // a value of 4.2 gives 1.
        var savePercent = firstCurrentStep / totalStep.toFloat()
        if (savePercent < 0)
            savePercent = 0f
        else if (savePercent > 1)
            savePercent = 1f
        return savePercent
    }

    private fun getSecondPercentProgress(): Float {
        var savePercent = secondCurrentStep / totalStep.toFloat()
        if (savePercent < 0)
            savePercent = 0f
        else if (savePercent > 1)
            savePercent = 1f
        return savePercent
    }

    /**
     * Petite methode "tirée par les cheveux", permetant de déterminer si l'étape est active
     *
     * @param step étape a vérifier
     * @return booléen indiquant le statut de l'étape
     */
    private fun isFirstActiveStep(step: Int): Boolean {
        return firstActiveSteps.contains(step)
    }

    /**
     * Petite methode "tirée par les cheveux", permetant de déterminer si l'étape est active
     *
     * @param step étape a vérifier
     * @return booléen indiquant le statut de l'étape
     */
    private fun isSecondActiveStep(step: Int): Boolean {
        return secondActiveSteps.contains(step)
    }

    /**
     * Permet de générer le tableau des étape actives. Celui-ci est nécesaire lors de la mise à jour
     * de la progresse pour savoir si la bulle doit être changer pour l'étape courante.
     *
     * Cette methode prend aussi en compte la demande d'activation des étapes précédentes
     * si cela a été demander dans la methode configure().
     *
     * @param keepActive true si l'activation des états précédent a été demandé, sinon false
     */
    private fun setFirstActiveStep(keepActive: Boolean) {
        firstActiveSteps.clear()
        // This walks down from the whole part of the current step. Example: with labels at 0, 2
        // and 4 and current 3.6, only 2 is active without keepActive; with it, 2 and 0 are active.
        for (i in firstCurrentStep.toInt() downTo 0) {
            if (stepSparseArray[i] != null) {
                firstActiveSteps.add(i)
                if (!keepActive) break
            }
        }
    }

    private fun setSecondActiveStep(keepActive: Boolean) {
        secondActiveSteps.clear()
        for (i in secondCurrentStep.toInt() downTo 0) {
            if (stepSparseArray[i] != null) {
                secondActiveSteps.add(i)
                if (!keepActive) break
            }
        }
    }

    /**
     * Dimension defaults are in dp and go through getPixelSize, except when no attributes are
     * read.
     */
    companion object {
        const val DEFAULT_WIDTH = 200
        const val DEFAULT_BACKGROUND_BAR_COLOR = Color.GRAY
        const val DEFAULT_BACKGROUND_BAR_STROKE_COLOR = Color.DKGRAY
        const val DEFAULT_PROGRESS_BAR_COLOR = Color.MAGENTA
        const val DEFAULT_PROGRESS_BAR_STROKE_COLOR = Color.RED
        const val DEFAULT_BAR_HEIGHT = 10
        const val DEFAULT_SEPARATOR_COMPAT_COLOR = Color.WHITE
        const val DEFAULT_SEPARATOR_WIDTH = 2
        const val DEFAULT_BUBBLE_STROKE_COLOR = Color.WHITE
        const val DEFAULT_BUBBLE_STROKE_SIZE = 1
        const val DEFAULT_BUBBLE_MARGIN_TOP = 4
        const val DEFAULT_BUBBLE_TRIANGLE_HEIGHT = 3
        const val DEFAULT_BUBBLE_TRIANGLE_WIDTH = 6
        const val DEFAULT_BUBBLE_PADDING = 8
        const val DEFAULT_BUBBLE_ACTIVE_TEXT_COLOR = Color.WHITE
        const val DEFAULT_BUBBLE_INACTIVE_TEXT_COLOR = Color.LTGRAY
        const val DEFAULT_BUBBLE_TEXT_SIZE = 8
        const val DEFAULT_STROKE_SIZE = 5
        const val DEFAULT_ANIMATION_DURATION = 500
        const val DEFAULT_ANIMATION_INTERPOLATOR = android.R.interpolator.decelerate_quad
    }
}
