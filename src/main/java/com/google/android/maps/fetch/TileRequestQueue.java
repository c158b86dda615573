package com.google.android.maps.fetch;

import android.util.Pair;

import com.google.android.m4b.maps.common.ListUtil;
import com.google.android.m4b.maps.common.MapUtil;
import com.google.android.m4b.maps.tiles.TilePrefetcher;
import com.google.android.m4b.maps.tiles.TileSource;
import com.google.android.m4b.maps.vectortile.Point2;
import com.google.android.m4b.maps.vectortile.Tile;
import com.google.android.m4b.maps.request.MarkerTiles;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Moves through START, EXPAND, PRETILES, PREQUEUE and DONE. In expandOnly mode it ends after
 * EXPAND. Fetch tokens reject requests that are stale or out of order.
 */
public final class TileRequestQueue {

  // Used to generate fetch tokens.
  private long tokenCounter = 0;

  // Tiles passed to start() which have not been expanded yet.
  private final LinkedHashSet<Tile> tiles = new LinkedHashSet<Tile>();

  // Candidate tiles which will be requested by the queue.
  private final LinkedHashSet<Tile> candidates = new LinkedHashSet<Tile>();

  // Tiles to request in the PREQUEUE state, with their local request flag.
  private final LinkedList<Pair<Tile, Boolean>> pendingQueue =
      new LinkedList<Pair<Tile, Boolean>>();

  private int limit;
  private byte state = Result.DONE;
  private Iterator<Tile> pending;
  private Map<Tile, TileRequest> issued = MapUtil.newMap();
  private TileSource source;
  private Point2 query;
  // Tiles which have been issued for fetching or expanded.
  private Set<Tile> outstanding = new HashSet<Tile>();
  private boolean expandOnly;
  private TileRequest currentRequest;
  private long generation;
  private boolean usePrefetch;
  private int maxPending;

  private synchronized void populate() {
    issued.clear();
    candidates.clear();
    outstanding.clear();
    if (usePrefetch) {
      LinkedHashSet<Tile> anchors = new LinkedHashSet<Tile>();
      for (Tile tile : tiles) {
        anchors.add(tile.toBaseTile());
      }
      TilePrefetcher.addPrefetchTiles(source, limit, anchors, query, 8, candidates);

      // In expandOnly mode the source's tiles are added to the candidates.
      if (expandOnly) {
        candidates.addAll(source.getTiles(2, query));
      } else {
        // Add the candidates to the front of the pending queue, keeping
        // their order.
        List<Tile> prefetchTiles = ListUtil.newArrayList(candidates);
        // Reversing first and then inserting each tile at index 0 keeps the original order. For
        // candidates A,B,C, inserting C, B, A yields A,B,C ahead of the existing entries.
        Collections.reverse(prefetchTiles);
        for (Tile tile : prefetchTiles) {
          // insert prefetch requests at the beginning of the list
          pendingQueue.add(0, Pair.create(tile, Boolean.FALSE));
        }
        // Keep only the candidates at the zoom level of the first one.
        int baseZoomLevel = -1;
        for (Iterator<Tile> iter = candidates.iterator(); iter.hasNext();) {
          Tile tile = iter.next();
          if (baseZoomLevel == -1) {
            baseZoomLevel = tile.getZoomLevel();
          } else if (baseZoomLevel != tile.getZoomLevel()) {
            iter.remove();
          }
        }
      }
      
    }
    // Without prefetch the candidates are empty, so EXPAND issues nothing.
    pending = candidates.iterator();
  }

  /**
   * Constructs a tile request queue with providing number of levels to look up
   * the tree from the requested tile.
   */
  public TileRequestQueue(
      int lookupLevelLimit,
      int maxPendingTileRequests,
      boolean usePrefetch,
      boolean expandOnly) {
      limit = lookupLevelLimit;
      // Takes the constructor's expandOnly. A later start() changes the field, but never this
      // iterator's prefetchOnly.
      this.neighbors = new NeighborTileIterator(expandOnly);
      this.usePrefetch = usePrefetch;
      this.maxPending = maxPendingTileRequests;
  }

  private long nextToken() {
    // Pre-increment, so the first token is 1. Tokens only grow, so requests from before the latest
    // start() fall below generation.
    return ++tokenCounter;
  }

  public final synchronized void start(
      TileSource source,
      Point2 query,
      List<Tile> tiles,
      Set<Tile> priorityTiles,
      Set<Tile> otherTiles,
      boolean expandOnly) {
    state = Result.START;
    this.generation = nextToken();
    this.source = source;
    this.query = query;
    // start() uses two tokens: generation, then this request's token, which is generation + 1.
    this.currentRequest = new TileRequest(MarkerTiles.START, nextToken(), true);
    this.tiles.clear();
    this.tiles.addAll(tiles);
    this.pendingQueue.clear();
    if (priorityTiles != null) {
      for (Tile tile : priorityTiles) {
        // add direct requests to the end of the list
        pendingQueue.add(Pair.create(tile, Boolean.TRUE));
      }
    }
    if (otherTiles != null) {
      for (Tile tile : otherTiles) {
        pendingQueue.add(Pair.create(tile, Boolean.FALSE));
      }
    }
    this.expandOnly = expandOnly;
  }

  public final synchronized TileRequest getCurrentRequest() {
    return currentRequest;
  }

  public final synchronized boolean isDone() {
    return state == Result.DONE;
  }

  private synchronized TileRequest advance(
      TileRequest request, boolean returnedFromExpand) {
    if (!isValid(request)) {
      return null;
    }
    long reqToken = request.fetchToken;

    // Only the request from getCurrentRequest can leave START.
    if (state == Result.START) {
      if (reqToken != currentRequest.fetchToken) {
        return null;
      }
      state = Result.EXPAND;
      populate();
      returnedFromExpand = false;
    }

    if (returnedFromExpand && request != currentRequest) {
      // The client has expanded the result of this request.
      tiles.remove(request.tile);
      outstanding.add(request.tile);
    }

    boolean canFetchMoreTiles = true;
    if (state == Result.EXPAND) {
      // Only the most recently issued request may advance. Any earlier token no longer matches
      // tokenCounter.
      if (reqToken != tokenCounter) {
        return null;
      }
      // Issue candidate tiles while the unexpanded and outstanding tiles
      // stay below maxPending.
      if (tiles.size() + outstanding.size() < maxPending && pending.hasNext()) {
        return new TileRequest(pending.next(), nextToken(), true);
      } else if (expandOnly) {
        state = Result.DONE;
        canFetchMoreTiles = false;
      } else {
        state = Result.PRETILES;
        neighbors.reset();
      }
    }
    
    if (outstanding.size() >= maxPending) {
      // Stop requesting tiles once too many requests are outstanding.
      canFetchMoreTiles = false;
    }
    if (!canFetchMoreTiles) {
      state = Result.DONE;
      return null;
    }

    if (state == Result.PRETILES) {
      if (!tiles.isEmpty()) {
        if (request.fetchToken != tokenCounter || !canFetchMoreTiles) {
          return null;
        }
        return neighbors.nextRequest(returnedFromExpand);
      }
      // Adopt the latest token so the PREQUEUE check passes within this same call.
      reqToken = tokenCounter;
      state = Result.PREQUEUE;
    }
    if (state == Result.PREQUEUE) {
      if (reqToken != tokenCounter) {
        return null;
      } else if (pendingQueue.isEmpty() || !canFetchMoreTiles) {
        state = Result.DONE;
        return null;
      }
      // Direct tiles carry TRUE and other tiles FALSE. Prefetch candidates were already placed
      // ahead of both.
      Pair<Tile, Boolean> head = pendingQueue.remove(0);
      return new TileRequest(head.first, nextToken(), head.second);
    }
    return null;
  }

  public final synchronized void stop() {
    // In expandOnly mode stop() has no effect, and the queue ends only by running out of
    // candidates.
    if (!expandOnly) {
      state = Result.DONE;
    }
  }

  /**
   * Get next tile in the queue.
   *
   * @param returnedFromExpand indicates if the client has expanded the result
   *        of the last request.
   *
   * @return the next request, or null if there are no more items.
   */
  public final synchronized TileRequest fetchNext(
      TileRequest lastRequest, boolean returnedFromExpand) {
    TileRequest request = lastRequest;
    while (true) {
      request = advance(request, returnedFromExpand);
      if (request == null) {
        return request;
      }
      // Retry the advance while the tile was already issued, unless the
      // previous request was local and the current one is not.
      TileRequest prevReq = issued.get(request.tile);
      // A non-local request for a tile already issued as local passes through. This lets a local
      // result be followed by a real fetch.
      if (prevReq == null || (prevReq.isLocalRequest && !request.isLocalRequest)) {
        break;
      }
      // We need to clear return from Expand for the next call to advance.
      returnedFromExpand = false;
    }

    // Recorded so later repeats are skipped. Non-local tiles count toward maxPending through
    // outstanding.
    issued.put(request.tile, request);
    if (!request.isLocalRequest) {
      outstanding.add(request.tile);
    }
    return request;
  }

  public final synchronized boolean isValid(TileRequest request) {
    // Once the state is DONE, every request is invalid, including the current one.
    return request != null && request.fetchToken >= generation && !isDone();
  }

  // This iterator walks from the currently requested tiles level by level,
  // up to the provided limit.
  final class NeighborTileIterator {
    private Iterator<Tile> iterator;
    private int depth = 0;
    private LinkedHashSet<Tile> currentLevel = new LinkedHashSet<Tile>();
    private LinkedHashSet<Tile> nextLevel = new LinkedHashSet<Tile>();
    private Tile lastTile;
    private boolean prefetchOnly;

    public NeighborTileIterator(boolean prefetchOnly) {
      this.prefetchOnly = prefetchOnly;
    }

    public final void reset() {
      depth = 0;
      currentLevel.clear();
      nextLevel.clear();
      lastTile = null;
      currentLevel.addAll(tiles);
      iterator = currentLevel.iterator();
    }

    public final TileRequest nextRequest(boolean returnedFromExpand) {
      // Queues the parent of the tile last handed out for the next level, unless the client
      // expanded it. Nothing is added once depth reaches limit.
      if (lastTile != null && depth < limit) {
        if (!returnedFromExpand) {
          Tile tile = source.getParentTile(lastTile, query);
          if (tile != null) {
            nextLevel.add(tile);
          }
        }
        // Swaps the two sets so they are reused, then moves one level up.
        if (!iterator.hasNext() && !nextLevel.isEmpty()) {
          depth++;
          LinkedHashSet<Tile> next = currentLevel;
          currentLevel = nextLevel;
          nextLevel = next;
          nextLevel.clear();
          iterator = currentLevel.iterator();
        }
      }
      if (iterator.hasNext()) {
        lastTile = iterator.next();
        return new TileRequest(
            lastTile, nextToken(), !prefetchOnly && (depth != 0));
      } else {
        return null;
      }
    }
  }

  private NeighborTileIterator neighbors;

  private static class Result {
    // State used by fetchNext().
    private static final byte START = 0;
    private static final byte EXPAND = 1;
    private static final byte PRETILES = 2;
    private static final byte PREQUEUE = 3;
    private static final byte DONE = 4;
  }
}
