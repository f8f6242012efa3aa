package app.style.layers

import com.mapbox.maps.extension.style.atmosphere.generated.Atmosphere
import com.mapbox.maps.extension.style.expressions.generated.Expression
import com.mapbox.maps.extension.style.layers.generated.BackgroundLayer
import com.mapbox.maps.extension.style.layers.generated.CircleLayer
import com.mapbox.maps.extension.style.layers.generated.FillExtrusionLayer
import com.mapbox.maps.extension.style.layers.generated.FillLayer
import com.mapbox.maps.extension.style.layers.generated.LineLayer
import com.mapbox.maps.extension.style.layers.generated.ModelLayer
import com.mapbox.maps.extension.style.layers.generated.RasterLayer
import com.mapbox.maps.extension.style.layers.generated.SymbolLayer
import com.mapbox.maps.extension.style.types.StyleTransition

// Style properties that exist only in SDK v11; every setter here throws NotImplementedError.

fun SymbolLayer.setSymbolFlag(value: Boolean): Unit = TODO("v11 only")
fun SymbolLayer.setSymbolDouble(value: Double): Unit = TODO("v11 only")

/**
 * The StyleTransition argument is built by the caller before this body runs. Its duration and
 * delay have no effect on the outcome, since the body never reads them.
 */
fun SymbolLayer.setSymbolTransition(transition: StyleTransition): Unit = TODO("v11 only")
fun SymbolLayer.setSymbolValueExpression(value: Expression): Unit = TODO("v11 only")
/**
 * The value-expression and expression variants take the same Expression type. Picking one or the
 * other changes only which function is named in the stack trace.
 */
fun SymbolLayer.setSymbolExpression(expression: Expression): Unit = TODO("v11 only")

/**
 * Size and opacity each come in plain-value and expression forms. Only opacity also has a
 * transition form.
 */
fun SymbolLayer.setSymbolSize(value: Double): Unit = TODO("v11 only")
fun SymbolLayer.setSymbolSizeExpression(expression: Expression): Unit = TODO("v11 only")
fun SymbolLayer.setSymbolOpacity(value: Double): Unit = TODO("v11 only")
fun SymbolLayer.setSymbolOpacityExpression(expression: Expression): Unit = TODO("v11 only")
fun SymbolLayer.setSymbolOpacityTransition(transition: StyleTransition): Unit = TODO("v11 only")

/**
 * The model-layer setters follow the same value, expression and transition pattern as the symbol
 * setters above.
 */
fun ModelLayer.setModelFlag(value: Boolean): Unit = TODO("v11 only")
fun ModelLayer.setModelDouble(value: Double): Unit = TODO("v11 only")

fun ModelLayer.setModelTransition(transition: StyleTransition): Unit = TODO("v11 only")
fun ModelLayer.setModelValueExpression(value: Expression): Unit = TODO("v11 only")
fun ModelLayer.setModelExpression(expression: Expression): Unit = TODO("v11 only")

fun ModelLayer.setModelIntensity(value: Double): Unit = TODO("v11 only")
fun ModelLayer.setModelIntensityExpression(expression: Expression): Unit = TODO("v11 only")
fun ModelLayer.setModelIntensityTransition(transition: StyleTransition): Unit = TODO("v11 only")
fun ModelLayer.setModelOpacity(value: Double): Unit = TODO("v11 only")
fun ModelLayer.setModelOpacityExpression(expression: Expression): Unit = TODO("v11 only")
fun ModelLayer.setModelOpacityTransition(transition: StyleTransition): Unit = TODO("v11 only")

/**
 * The circle, line and fill setters below each cover one property, in value, expression and
 * transition forms.
 */
fun CircleLayer.setCircleRadius(value: Double): Unit = TODO("v11 only")
fun CircleLayer.setCircleRadiusExpression(expression: Expression): Unit = TODO("v11 only")
fun CircleLayer.setCircleRadiusTransition(transition: StyleTransition): Unit = TODO("v11 only")

fun LineLayer.setLineWidth(value: Double): Unit = TODO("v11 only")
fun LineLayer.setLineWidthExpression(expression: Expression): Unit = TODO("v11 only")
fun LineLayer.setLineWidthTransition(transition: StyleTransition): Unit = TODO("v11 only")

/**
 * The fill-extrusion setters are the largest group. Several properties here, such as flood light,
 * ambient occlusion and cutoff fade, mix single values with expression and transition forms, and
 * some lack a plain-value form.
 */
fun FillExtrusionLayer.setFillExtrusionBase(value: Double): Unit = TODO("v11 only")
fun FillExtrusionLayer.setFillExtrusionBaseExpression(expression: Expression): Unit = TODO("v11 only")
fun FillExtrusionLayer.setFillExtrusionBaseTransition(transition: StyleTransition): Unit = TODO("v11 only")
fun FillExtrusionLayer.setFillExtrusionHeight(value: Double): Unit = TODO("v11 only")
fun FillExtrusionLayer.setFillExtrusionHeightExpression(expression: Expression): Unit = TODO("v11 only")
fun FillExtrusionLayer.setFillExtrusionHeightTransition(transition: StyleTransition): Unit = TODO("v11 only")
/**
 * The color is taken as a plain Int and used as is, unlike the raster Int setter, which wraps its
 * value in an Expression first.
 */
fun FillExtrusionLayer.setFillExtrusionColor(value: Int): Unit = TODO("v11 only")
/**
 * This is the only setter in the file with a nullable parameter. Passing null behaves the same as
 * passing an Expression, because the argument is never read.
 */
fun FillExtrusionLayer.setFillExtrusionColorValueExpression(expression: Expression?): Unit = TODO("v11 only")
fun FillExtrusionLayer.setFillExtrusionColorExpression(expression: Expression): Unit = TODO("v11 only")
fun FillExtrusionLayer.setFillExtrusionColorTransition(transition: StyleTransition): Unit = TODO("v11 only")
fun FillExtrusionLayer.setFillExtrusionOpacity(value: Double): Unit = TODO("v11 only")
fun FillExtrusionLayer.setFillExtrusionOpacityExpression(expression: Expression): Unit = TODO("v11 only")
fun FillExtrusionLayer.setFillExtrusionOpacityTransition(transition: StyleTransition): Unit = TODO("v11 only")
fun FillExtrusionLayer.setFillExtrusionVerticalGradient(value: Boolean): Unit = TODO("v11 only")
fun FillExtrusionLayer.setFillExtrusionEmissiveStrength(value: Double): Unit = TODO("v11 only")
fun FillExtrusionLayer.setFillExtrusionFloodLightTransition(transition: StyleTransition): Unit = TODO("v11 only")
fun FillExtrusionLayer.setFillExtrusionFloodLightExpression(expression: Expression): Unit = TODO("v11 only")
fun FillExtrusionLayer.setFillExtrusionFloodLightColorExpression(expression: Expression): Unit = TODO("v11 only")
fun FillExtrusionLayer.setFillExtrusionFloodLightColorTransition(transition: StyleTransition): Unit = TODO("v11 only")
fun FillExtrusionLayer.setFillExtrusionFloodLightIntensity(value: Double): Unit = TODO("v11 only")
fun FillExtrusionLayer.setFillExtrusionVerticalScale(value: Double): Unit = TODO("v11 only")
fun FillExtrusionLayer.setFillExtrusionVerticalScaleExpression(expression: Expression): Unit = TODO("v11 only")
fun FillExtrusionLayer.setFillExtrusionAmbientOcclusionExpression(expression: Expression): Unit = TODO("v11 only")
fun FillExtrusionLayer.setFillExtrusionAmbientOcclusionTransition(transition: StyleTransition): Unit = TODO("v11 only")
fun FillExtrusionLayer.setFillExtrusionAmbientOcclusionRadius(value: Double): Unit = TODO("v11 only")
fun FillExtrusionLayer.setFillExtrusionAmbientOcclusionIntensity(value: Double): Unit = TODO("v11 only")
fun FillExtrusionLayer.setFillExtrusionCutoffFadeExpression(expression: Expression): Unit = TODO("v11 only")
fun FillExtrusionLayer.setFillExtrusionCutoffFadeTransition(transition: StyleTransition): Unit = TODO("v11 only")
fun FillExtrusionLayer.setFillExtrusionCutoffFadeRange(value: Double): Unit = TODO("v11 only")

/**
 * The pattern property is set only through an expression and a transition. There is no plain-value
 * form.
 */
fun FillExtrusionLayer.setFillExtrusionPatternExpression(expression: Expression): Unit = TODO("v11 only")
fun FillExtrusionLayer.setFillExtrusionPatternTransition(transition: StyleTransition): Unit = TODO("v11 only")

fun FillLayer.setFillOpacity(value: Double): Unit = TODO("v11 only")
fun FillLayer.setFillOpacityExpression(expression: Expression): Unit = TODO("v11 only")
fun FillLayer.setFillOpacityTransition(transition: StyleTransition): Unit = TODO("v11 only")

/**
 * The Int is turned into a color expression with Expression.color and passed to the Expression
 * overload just below, which then throws. For example, setRasterColor(0xFF00FF00.toInt()) first
 * builds the expression and then fails. Any cost of that conversion is paid before the exception,
 * and the stack trace shows both overloads.
 */
fun RasterLayer.setRasterColor(value: Int): Unit = setRasterColor(Expression.color(value))
/**
 * Overload resolution picks this function for an Expression argument and the one above for an Int
 * argument. setRasterColorExpression is a separate name, so it never takes part in this choice.
 */
fun RasterLayer.setRasterColor(rasterColor: Expression): Unit = TODO("v11 only")
fun RasterLayer.setRasterColorExpression(expression: Expression): Unit = TODO("v11 only")
fun RasterLayer.setRasterColorTransition(transition: StyleTransition): Unit = TODO("v11 only")
fun RasterLayer.setRasterOpacityExpression(expression: Expression): Unit = TODO("v11 only")
fun RasterLayer.setRasterOpacityTransition(transition: StyleTransition): Unit = TODO("v11 only")

/**
 * Atmosphere comes from the atmosphere package, not the layer package. Its setters are declared
 * here beside the layer setters.
 */
fun Atmosphere.setAtmosphereExpression(value: Expression): Unit = TODO("v11 only")
fun Atmosphere.setAtmosphereTransition(transition: StyleTransition): Unit = TODO("v11 only")

/**
 * The emissive and color-transition setters for ModelLayer sit apart from the other model setters
 * but work the same way.
 */
fun ModelLayer.setModelEmissive(value: Double): Unit = TODO("v11 only")
fun ModelLayer.setModelColorTransition(transition: StyleTransition): Unit = TODO("v11 only")

fun ModelLayer.setModelScale(value: Double): Unit = TODO("v11 only")
fun ModelLayer.setModelScaleExpression(expression: Expression): Unit = TODO("v11 only")
fun ModelLayer.setModelScaleTransition(transition: StyleTransition): Unit = TODO("v11 only")

fun ModelLayer.setModelTranslateExpression(expression: Expression): Unit = TODO("v11 only")

/**
 * The background opacity setters repeat the fill opacity pattern on BackgroundLayer.
 */
fun BackgroundLayer.setBackgroundOpacity(value: Double): Unit = TODO("v11 only")
fun BackgroundLayer.setBackgroundOpacityExpression(expression: Expression): Unit = TODO("v11 only")
fun BackgroundLayer.setBackgroundOpacityTransition(transition: StyleTransition): Unit = TODO("v11 only")

/**
 * The model color is a plain Int here, while setModelColorExpression and setModelColorTransition
 * take an Expression and a StyleTransition.
 */
fun ModelLayer.setModelColor(value: Int): Unit = TODO("v11 only")
/**
 * The list-taking setters treat an empty list the same as a full one, because the list is never
 * read.
 */
fun Atmosphere.setAtmosphereList(value: List<Double>): Unit = TODO("v11 only")
/**
 * This raster list holds Expressions, while the raster opacity list below holds Doubles.
 */
fun RasterLayer.setRasterColorList(expression: List<Expression>): Unit = TODO("v11 only")
fun RasterLayer.setRasterOpacityList(expression: List<Double>): Unit = TODO("v11 only")
/**
 * Cast shadow takes a Boolean, while receive shadow takes a Double. The two properties also differ
 * in which forms exist: receive shadow has a transition setter and cast shadow does not.
 */
fun ModelLayer.setModelCastShadow(value: Boolean): Unit = TODO("v11 only")
fun ModelLayer.setModelCastShadowExpression(expression: Expression): Unit = TODO("v11 only")
fun ModelLayer.setModelColorExpression(expression: Expression): Unit = TODO("v11 only")
fun ModelLayer.setModelReceiveShadow(value: Double): Unit = TODO("v11 only")
fun ModelLayer.setModelReceiveShadowExpression(expression: Expression): Unit = TODO("v11 only")
fun ModelLayer.setModelReceiveShadowTransition(transition: StyleTransition): Unit = TODO("v11 only")
fun ModelLayer.setModelHeightExpression(expression: Expression): Unit = TODO("v11 only")
fun ModelLayer.setModelHeightTransition(transition: StyleTransition): Unit = TODO("v11 only")
/**
 * Model height can be given as a list of Doubles as well as through an expression or a transition.
 */
fun ModelLayer.setModelHeightList(expression: List<Double>): Unit = TODO("v11 only")

/**
 * The generic model setters come in list, transition and expression forms, all with the same
 * receiver.
 */
fun ModelLayer.setModelList(expression: List<Double>): Unit = TODO("v11 only")
fun ModelLayer.setModelListTransition(transition: StyleTransition): Unit = TODO("v11 only")
fun ModelLayer.setModelListExpression(expression: Expression): Unit = TODO("v11 only")
