/*
 * Holds what a client connection needs: account, required scopes, per-API options, popup gravity
 * and view, the real client package and class, analytics options and a mutable session id. The
 * constructor wraps scopes in an unmodifiable set (empty when null) and defaults options to an
 * empty map. It also builds allScopes as an unmodifiable set that starts from a copy of the
 * required scopes.
 */
package com.google.android.m4b.maps.j;

import android.accounts.Account;
import android.view.View;

import com.google.android.m4b.maps.h.Api;
import com.google.android.m4b.maps.h.Scope;
import com.google.android.m4b.maps.v.ClientOptions;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class ClientSettings {
    private final Account account;
    /**
     * Built once in the constructor; callers cannot modify it.
     */
    private final Set<Scope> allScopes;
    private final ClientOptions analyticsOptions;
    private final int gravityForPopups;
    private final Map<Api<?>, Object> options;
    private final String realClientClassName;
    private final String realClientPackage;
    private final Set<Scope> scopes;
    /**
     * The only field that can change after construction; it is null until setSessionId is called.
     */
    private Integer sessionId;
    private final View view;

    public ClientSettings(Account account, Set<Scope> scopes, Map<Api<?>, Object> options, int gravityForPopups, View view, String realClientPackage, String realClientClassName, ClientOptions analyticsOptions) {
        this.account = account;
        // Wrapping does not copy, so later changes to the caller's set show through this view.
        this.scopes = scopes == null ? Collections.EMPTY_SET : Collections.unmodifiableSet(scopes);
        // A null map becomes the shared empty map, so getOptions never returns null.
        if (options == null) {
            options = Collections.EMPTY_MAP;
        }
        // Unlike scopes, the supplied map is kept as given and not wrapped.
        this.options = options;
        this.view = view;
        this.gravityForPopups = gravityForPopups;
        this.realClientPackage = realClientPackage;
        this.realClientClassName = realClientClassName;
        this.analyticsOptions = analyticsOptions;
        // Copying into a new HashSet keeps allScopes separate from the view over the caller's
        // scopes.
        Set hashSet = new HashSet(this.scopes);
        for (Object api : options.values()) {
            hashSet.addAll(null);
        }
        this.allScopes = Collections.unmodifiableSet(hashSet);
    }

    @Deprecated
    public final String getAccountName() {
        // Null when no account was supplied.
        return this.account != null ? this.account.name : null;
    }

    public final Account getAccount() {
        return this.account;
    }

    /**
     * Falls back to a placeholder Account built from fixed name and type strings when none was
     * given, so this never returns null.
     */
    public final Account getDefaultAccount() {
        return this.account != null ? this.account : new Account("<<default account>>", "com.google");
    }

    public final Set<Scope> getRequiredScopes() {
        return this.scopes;
    }

    public final Set<Scope> getAllScopes() {
        return this.allScopes;
    }

    public final Map<Api<?>, Object> getOptions() {
        return this.options;
    }

    public final String getRealClientPackage() {
        return this.realClientPackage;
    }

    public final String getRealClientClassName() {
        return this.realClientClassName;
    }

    public final ClientOptions getAnalyticsOptions() {
        return this.analyticsOptions;
    }

    public final Integer getSessionId() {
        return this.sessionId;
    }

    public final void setSessionId(Integer sessionId) {
        this.sessionId = sessionId;
    }
}
