/*
 * Persists wards, their member lists and intrusion log entries in a SQLite file over one shared
 * JDBC connection. connect must run first: it opens the connection and creates the tables and
 * indexes if they are absent, and every other method uses that connection. Saving writes the ward
 * row and then rewrites its members, while loading reads every ward row and runs a member query
 * for each one. Log rows are appended with the current time and read back newest first.
 */
package com.cybetra.wards;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Logger;

public class SqliteStore {
  private final String dbPath;
  private final Logger logger;
  /**
   * Null until connect succeeds, and every query method dereferences it.
   */
  private Connection connection;

  public SqliteStore(String dbPath, Logger logger) {
    this.dbPath = dbPath;
    this.logger = logger;
  }

  public void connect() throws SQLException {
    File dbFile = new File(dbPath);
    // Creates any missing parent folders, so the driver can create the database file on first use.
    if (!dbFile.getParentFile().exists()) {
      dbFile.getParentFile().mkdirs();
    }
    
    connection = DriverManager.getConnection("jdbc:sqlite:" + dbPath);
    // Every statement uses IF NOT EXISTS, so running this on each connect against an existing file
    // changes nothing.
    createTables();
  }

  private void createTables() throws SQLException {
    try (Statement stmt = connection.createStatement()) {
      // Wards table
      stmt.execute("""
        CREATE TABLE IF NOT EXISTS wards (
          id TEXT PRIMARY KEY,
          owner TEXT NOT NULL,
          world TEXT NOT NULL,
          x INTEGER NOT NULL,
          y INTEGER NOT NULL,
          z INTEGER NOT NULL,
          radius INTEGER NOT NULL,
          tier TEXT NOT NULL,
          notify INTEGER NOT NULL,
          created_at INTEGER NOT NULL,
          protection_level INTEGER NOT NULL DEFAULT 1
        )
      """);

      // Members table
      stmt.execute("""
        CREATE TABLE IF NOT EXISTS members (
          ward_id TEXT NOT NULL,
          uuid TEXT NOT NULL,
          PRIMARY KEY (ward_id, uuid),
          FOREIGN KEY (ward_id) REFERENCES wards(id) ON DELETE CASCADE
        )
      """);

      // Logs table
      stmt.execute("""
        CREATE TABLE IF NOT EXISTS logs (
          id INTEGER PRIMARY KEY AUTOINCREMENT,
          ward_id TEXT NOT NULL,
          intruder TEXT NOT NULL,
          name TEXT NOT NULL,
          ts INTEGER NOT NULL,
          FOREIGN KEY (ward_id) REFERENCES wards(id) ON DELETE CASCADE
        )
      """);

      // Indexes
      stmt.execute("CREATE INDEX IF NOT EXISTS idx_wards_world ON wards(world)");
      stmt.execute("CREATE INDEX IF NOT EXISTS idx_wards_owner ON wards(owner)");
      // The ward_id and ts indexes match the WHERE and ORDER BY clauses of getRecentLogs.
      stmt.execute("CREATE INDEX IF NOT EXISTS idx_logs_ward_id ON logs(ward_id)");
      stmt.execute("CREATE INDEX IF NOT EXISTS idx_logs_ts ON logs(ts)");
    }
  }

  public void close() {
    if (connection != null) {
      try {
        connection.close();
      } catch (SQLException e) {
        // A failure on close is logged rather than thrown, so shutdown continues.
        logger.warning("Failed to close database connection: " + e.getMessage());
      }
    }
  }

  public List<Ward> loadAllWards() throws SQLException {
    List<Ward> wards = new ArrayList<>();
    String sql = "SELECT id, owner, world, x, y, z, radius, tier, notify, created_at, protection_level FROM wards";
    
    try (PreparedStatement stmt = connection.prepareStatement(sql);
         ResultSet rs = stmt.executeQuery()) {
      
      while (rs.next()) {
        // UUID.fromString throws IllegalArgumentException on a malformed id or owner string, which
        // ends the whole load with no partial list returned.
        UUID wardId = UUID.fromString(rs.getString("id"));
        // Runs a second query on the same connection while this result set is still open, once per
        // ward row.
        Set<UUID> members = loadMembers(wardId);
        
        // Linked wards and the protection and alert settings have no columns, so each loaded ward
        // gets an empty link set and default settings. notify is stored as an integer and reads
        // back as true for any non-zero value.
        Ward ward = new Ward(
          wardId,
          UUID.fromString(rs.getString("owner")),
          rs.getString("world"),
          rs.getInt("x"),
          rs.getInt("y"),
          rs.getInt("z"),
          rs.getInt("radius"),
          rs.getString("tier"),
          rs.getBoolean("notify"),
          rs.getLong("created_at"),
          rs.getInt("protection_level"),
          members,
          new HashSet<>(), // linkedWards
          Ward.ProtectionSettings.defaults(),
          Ward.AlertSettings.defaults()
        );
        
        wards.add(ward);
      }
    }
    
    return wards;
  }

  private Set<UUID> loadMembers(UUID wardId) throws SQLException {
    Set<UUID> members = new HashSet<>();
    String sql = "SELECT uuid FROM members WHERE ward_id = ?";
    
    try (PreparedStatement stmt = connection.prepareStatement(sql)) {
      stmt.setString(1, wardId.toString());
      try (ResultSet rs = stmt.executeQuery()) {
        while (rs.next()) {
          members.add(UUID.fromString(rs.getString("uuid")));
        }
      }
    }
    
    return members;
  }

  public void saveWard(Ward ward) throws SQLException {
    // INSERT OR REPLACE serves as both insert and update, and a row with the same id is replaced
    // in full.
    String sql = """
      INSERT OR REPLACE INTO wards (id, owner, world, x, y, z, radius, tier, notify, created_at, protection_level)
      VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
    """;
    
    try (PreparedStatement stmt = connection.prepareStatement(sql)) {
      stmt.setString(1, ward.id().toString());
      stmt.setString(2, ward.owner().toString());
      stmt.setString(3, ward.world());
      stmt.setInt(4, ward.bx());
      stmt.setInt(5, ward.by());
      stmt.setInt(6, ward.bz());
      stmt.setInt(7, ward.radius());
      stmt.setString(8, ward.tier());
      stmt.setBoolean(9, ward.notifyEnabled());
      stmt.setLong(10, ward.createdAt());
      stmt.setInt(11, ward.protectionLevel());
      stmt.executeUpdate();
    }
    
    // Save members
    saveMembers(ward);
  }

  /**
   * Deletes every member row for the ward and then inserts one row per current member, so the
   * table ends up matching ward.members(). An empty set leaves no rows. The (ward_id, uuid)
   * primary key rejects duplicates, which a Set cannot hold anyway.
   */
  private void saveMembers(Ward ward) throws SQLException {
    // Delete existing members
    String deleteSql = "DELETE FROM members WHERE ward_id = ?";
    try (PreparedStatement stmt = connection.prepareStatement(deleteSql)) {
      stmt.setString(1, ward.id().toString());
      stmt.executeUpdate();
    }
    
    // Insert current members
    String insertSql = "INSERT INTO members (ward_id, uuid) VALUES (?, ?)";
    try (PreparedStatement stmt = connection.prepareStatement(insertSql)) {
      // One prepared statement is reused, with both parameters rebound for each member.
      for (UUID member : ward.members()) {
        stmt.setString(1, ward.id().toString());
        stmt.setString(2, member.toString());
        stmt.executeUpdate();
      }
    }
  }

  public void deleteWard(UUID wardId) throws SQLException {
    // Only the ward row is deleted here. The members and logs tables declare ON DELETE CASCADE on
    // their ward_id columns.
    String sql = "DELETE FROM wards WHERE id = ?";
    try (PreparedStatement stmt = connection.prepareStatement(sql)) {
      stmt.setString(1, wardId.toString());
      stmt.executeUpdate();
    }
  }

  public void logEntry(UUID wardId, UUID intruder, String name) throws SQLException {
    String sql = "INSERT INTO logs (ward_id, intruder, name, ts) VALUES (?, ?, ?, ?)";
    try (PreparedStatement stmt = connection.prepareStatement(sql)) {
      stmt.setString(1, wardId.toString());
      stmt.setString(2, intruder.toString());
      stmt.setString(3, name);
      // The timestamp is taken here in epoch milliseconds rather than passed in, so each entry
      // records its insert time.
      stmt.setLong(4, System.currentTimeMillis());
      stmt.executeUpdate();
    }
  }

  public List<LogEntry> getRecentLogs(UUID wardId, int limit) throws SQLException {
    List<LogEntry> logs = new ArrayList<>();
    // Returns at most limit rows, newest first by ts. In SQLite a negative LIMIT means no upper
    // bound.
    String sql = "SELECT intruder, name, ts FROM logs WHERE ward_id = ? ORDER BY ts DESC LIMIT ?";
    
    try (PreparedStatement stmt = connection.prepareStatement(sql)) {
      stmt.setString(1, wardId.toString());
      stmt.setInt(2, limit);
      
      try (ResultSet rs = stmt.executeQuery()) {
        while (rs.next()) {
          logs.add(new LogEntry(
            UUID.fromString(rs.getString("intruder")),
            rs.getString("name"),
            rs.getLong("ts")
          ));
        }
      }
    }
    
    return logs;
  }

  public static class LogEntry {
    /**
     * One log row without its ward id. timestamp is in epoch milliseconds, as written by logEntry.
     */
    private final UUID intruder;
    private final String name;
    private final long timestamp;
    
    public LogEntry(UUID intruder, String name, long timestamp) {
      this.intruder = intruder;
      this.name = name;
      this.timestamp = timestamp;
    }
    
    public UUID intruder() { return intruder; }
    public String name() { return name; }
    public long timestamp() { return timestamp; }
  }
}
