/*
 * Maps each ReplayEventType ordinal to a small case number so that a switch over the enum can
 * branch on it. Fifteen of the seventeen constants get the numbers 1 to 15. Log and CustomElement
 * keep 0, so such a switch sends them to its default branch.
 */
package session.replay;

public abstract class InteractionTypeLookup {
    public static final int[] $SwitchMap$replay$ReplayEventType;

    static {
        // The array is sized by values().length, 17 here, so every ordinal is a valid index.
        int[] ordinals = new int[ReplayEventType.values().length];
        try {
            // Case numbers follow this listing, not the enum's order. Mutation, ordinal 0, gets 1,
            // while Drag, ordinal 12, gets 2.
            ordinals[ReplayEventType.Mutation.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinals[ReplayEventType.Drag.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinals[ReplayEventType.TouchMove.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinals[ReplayEventType.MouseMove.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinals[ReplayEventType.ViewportResize.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinals[ReplayEventType.MediaInteraction.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinals[ReplayEventType.MouseInteraction.ordinal()] = 7;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinals[ReplayEventType.Input.ordinal()] = 8;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinals[ReplayEventType.Scroll.ordinal()] = 9;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinals[ReplayEventType.CanvasMutation.ordinal()] = 10;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinals[ReplayEventType.StyleDeclaration.ordinal()] = 11;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinals[ReplayEventType.StyleSheetRule.ordinal()] = 12;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinals[ReplayEventType.AdoptedStyleSheet.ordinal()] = 13;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinals[ReplayEventType.Font.ordinal()] = 14;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinals[ReplayEventType.Selection.ordinal()] = 15;
        } catch (NoSuchFieldError e) {
        }
        // The static field is assigned only after every slot has been filled.
        $SwitchMap$replay$ReplayEventType = ordinals;
    }
}
