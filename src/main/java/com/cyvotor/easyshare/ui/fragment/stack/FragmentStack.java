/*
 * Keeps one stack of fragments per tag in a static map shared across the process. pushFragment
 * only records a fragment and creates the tag's stack on first use. popFragment takes the top
 * fragment off that tag's stack and removes it through a committed transaction, returning false
 * when there is no manager or nothing to pop. clearStacks forgets every stack without touching any
 * fragment manager.
 */
package com.cyvotor.easyshare.ui.fragment.stack;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.cyvotor.easyshare.ui.fragment.base.BaseFragment;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * Fragment栈管理，按tag分别保存
 */
public class FragmentStack {
    /**
     * Static, so entries stay until clearStacks runs; the HashMap also accepts a null tag as a
     * key.
     */
    private static Map<String, Stack<BaseFragment>> stacks = new HashMap<>();

    public static boolean popFragment(String tag, FragmentManager manager) {
        if (manager == null) {
            return false;
        }
        Stack<BaseFragment> stack = stacks.get(tag);
        if (stack == null || stack.empty()) {
            return false;
        }
        BaseFragment fragment = stack.pop();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.remove(fragment);
        // commit is asynchronous, so the fragment is already off the stack before the manager
        // actually removes it.
        transaction.commit();
        return true;
    }

    public static void pushFragment(String tag, BaseFragment fragment) {
        if (fragment == null) {
            return;
        }
        Stack<BaseFragment> stack = stacks.get(tag);
        if (stack == null) {
            stack = new Stack<>();
            stacks.put(tag, stack);
        }
        stack.push(fragment);
    }

    public static void clearStacks() {
        stacks.clear();
    }
}
