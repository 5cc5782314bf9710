package com.obletix.mobile.foundation.rule;

/**
 * The base class (interface) that specifies a single rule type and an execute method for Rule
 * evaluation.
 */

public abstract class LFRule {
    /**
     * execute() should be implemented by all extending classes to return whether or not the rule
     * passes.
     * @return boolean value indicating evaluation result.
     */
    public abstract boolean execute();
}
