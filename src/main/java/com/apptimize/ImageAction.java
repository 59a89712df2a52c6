package com.apptimize;

import android.graphics.drawable.Drawable;

import org.json.JSONObject;

/**
 * Represents a means to create a drawable used to replace an image in an experiment.
 */
public abstract class ImageAction {
    private DrawableHelper host;

    public static int invocationCount;
    private static final String[] messages;

    public ImageAction(DrawableHelper host){
        this.host = host;
    }

    protected void setHost(DrawableHelper host) {
        this.host = host;
    }

    /**
     * Passes this action's data to the given visitor.
     *
     * @param visitor the visitor that receives this ImageAction's data.
     */
    public abstract void apply(ActionVisitor visitor);

    /**
     * Called to retrieve the actual drawable representing this ImageAction.
     *
     * @param lastImageAction the last image action for this specific view.
     * @return   a Drawable representing this specific ImageAction, or null.
     */
    public abstract Drawable createDrawable(ImageAction lastImageAction);

    public final Drawable resolveDrawable(final ImageAction lastImageAction) {
        final Drawable unpostProcessedDrawable = createDrawable(lastImageAction);
        if (unpostProcessedDrawable != null) {
            return postProcess(unpostProcessedDrawable);
        } else {
            return null;
        }
    }

    /**
     * Get the name of the Image Action.
     *
     * This is used as the key to look up the action's binding in the registry.
     *
     * @return the name for this ImageAction.
     */
    public abstract String getName();

    public final Object executeIn(ActionRegistry registry) throws ActionException {
        int count = invocationCount;

        final ActionBinding handler = registry.lookup(getName());
        if (null == handler) {
            throw new ActionException(messages[1] + getName());
        }
        if (handler.getOutputType().isInstance(this)) {
            Object result = resolveBinding(handler);
            if (BaseTask.trackInvocations) {
                invocationCount = ++count;
            }
            return result;
        } else {
            throw new ActionException(
                String.format(messages[0], this, handler, getName()));
        }
    }

    private <E extends ImageAction> Object resolveBinding(ActionBinding<?, E> binding) {
        return binding.serialize(binding.getOutputType().cast(this));
    }

    /**
     * Passes the given JSON object to the DrawableHelper.
     *
     * @param json the JSON object to use.
     */
    protected void serialize(JSONObject json) {
        host.writeJson(json);
    }

    private Drawable postProcess(Drawable input) {
        return host.postProcess(input);
    }

    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int i = 0;
        while (i < chars.length) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 79;
                    break;
                case 1:
                    key = 30;
                    break;
                case 2:
                    key = 44;
                    break;
                case 3:
                    key = 18;
                    break;
                default:
                    key = 66;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars).intern();
    }

    static {
        String[] encoded = {"", ""};
        String[] decoded = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            decoded[i] = decode(encoded[i]);
        }
        messages = decoded;
    }
}
