package com.apptimize;

import java.util.Stack;

/**
 * A state stack for generic types.
 * @param <S> Type of the stack.
 * @param <V> Type of the value to convert to the type of the stack.
 */
public abstract class StateStack<V, S> {

    private Stack<S> stack;
    private Class<V> type;
    public static int flag;

    protected abstract S transform(V value);

    public StateStack(Class<V> type, S initialValue) {
        this.stack = new Stack<>();
        this.type = type;
        this.stack.push(initialValue);
    }

    public void pushIfMatch(Rule rule) {
        if (type.isInstance(rule)) {
            V value = type.cast(rule);
            stack.push(transform(value));
        }
    }

    public S peek() {
        return stack.peek();
    }

    public void popIfMatch(Rule rule) {
        if (type.isInstance(rule)) {
            stack.pop();
        }
    }

}
