/* Stand-in for the Xposed framework's hook API. HOOKS keeps each Method's live hooks, newest first. */
package io.github.libxposed.api;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public interface XposedInterface {
    Map<Method, List<Hook>> HOOKS = new ConcurrentHashMap<>();

    interface HookHandle {
        void unhook();
    }

    interface Hooker {
        Object intercept(Chain chain) throws Throwable;
    }

    /** Each hooker's proceed() runs the next one, and the last runs body. */
    static Object invoke(Method method, Hooker body, Object... args) throws Throwable {
        return new Chain(HOOKS.getOrDefault(method, List.of()).iterator(), body, args).proceed();
    }

    record Chain(Iterator<Hook> hooks, Hooker body, Object[] args) {
        public Object getArg(int i) {
            return args[i];
        }

        public Object proceed() throws Throwable {
            return (hooks.hasNext() ? hooks.next().hooker : body).intercept(this);
        }
    }

    final class Hook implements HookHandle {
        private final Hooker hooker;
        private final List<Hook> live;

        Hook(Hooker hooker, List<Hook> live) {
            this.hooker = hooker;
            this.live = live;
        }

        @Override
        public void unhook() {
            live.remove(this);
        }
    }

    record HookBuilder(List<Hook> live) {
        public HookBuilder setId(String id) {
            return this;
        }

        public HookHandle intercept(Hooker hooker) {
            Hook hook = new Hook(hooker, live);
            live.add(0, hook);
            return hook;
        }
    }
}
