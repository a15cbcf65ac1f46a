/*
 * Stand-in for the outside com.lifetimes library, which no package registry serves: only the
 * members this project calls. A lifetime runs its added actions once, when it terminates; a
 * lifetime defined on another terminates with it.
 */
package com.lifetimes;

import java.util.ArrayList;
import java.util.List;

public class Lifetime {
    /**
     * Never terminates; the root for lifetimes that are ended only by their own definition.
     */
    public static final Lifetime Eternal = new Lifetime();

    private final List<Runnable> _actions = new ArrayList<>();
    private boolean _terminated;

    private Lifetime() {
    }

    public Definition define() {
        final Definition definition = new Definition();
        final Runnable terminateChild = new Runnable() {
            @Override
            public void run() {
                definition.terminate();
            }
        };
        add(terminateChild);
        // A child that ends first leaves its parent, so long-lived parents do not collect them.
        definition._lifetime.add(new Runnable() {
            @Override
            public void run() {
                remove(terminateChild);
            }
        });
        return definition;
    }

    /**
     * On a lifetime that has already ended the action runs at once.
     */
    public void add(Runnable action) {
        synchronized (_actions) {
            if (!_terminated) {
                _actions.add(action);
                return;
            }
        }
        action.run();
    }

    private void remove(Runnable action) {
        synchronized (_actions) {
            _actions.remove(action);
        }
    }

    public boolean isTerminated() {
        synchronized (_actions) {
            return _terminated;
        }
    }

    private void terminate() {
        List<Runnable> actions;
        synchronized (_actions) {
            if (_terminated) return;
            _terminated = true;
            actions = new ArrayList<>(_actions);
            _actions.clear();
        }
        // Last added ends first.
        for (int i = actions.size() - 1; i >= 0; i--) {
            actions.get(i).run();
        }
    }

    /**
     * The owner's handle of a lifetime: only the one who defined it may end it.
     */
    public static class Definition {
        private final Lifetime _lifetime = new Lifetime();

        public Lifetime getLifetime() {
            return _lifetime;
        }

        public void terminate() {
            _lifetime.terminate();
        }

        public boolean isTerminated() {
            return _lifetime.isTerminated();
        }
    }
}
