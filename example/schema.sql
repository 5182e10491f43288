CREATE TABLE IF NOT EXISTS CUSTOMER (
    ID INT PRIMARY KEY,
    NAME VARCHAR(50) NOT NULL
);
CREATE TABLE IF NOT EXISTS ORDERS (
    ID INT AUTO_INCREMENT PRIMARY KEY,
    CUSTOMER_ID INT NOT NULL,
    ITEM VARCHAR(50) NOT NULL,
    AMOUNT DECIMAL(10, 2),
    CREATED DATE DEFAULT CURRENT_DATE
);
MERGE INTO CUSTOMER KEY (ID) VALUES (1, 'Alice'), (2, 'Bob');
MERGE INTO ORDERS (ID, CUSTOMER_ID, ITEM, AMOUNT, CREATED) KEY (ID) VALUES
    (1, 1, 'Lamp', 25.50, DATE '2026-01-10'),
    (2, 1, 'Desk', 120.00, DATE '2026-02-01'),
    (3, 2, 'Chair', 45.00, DATE '2026-02-03');
ALTER TABLE ORDERS ALTER COLUMN ID RESTART WITH 4;
CREATE ALIAS IF NOT EXISTS DISCOUNT AS $$
double discount(double amount, int percent) {
    return amount * (100 - percent) / 100;
}
$$;
CREATE ALIAS IF NOT EXISTS CUSTOMER_ORDERS AS $$
java.sql.ResultSet customerOrders(java.sql.Connection conn, int customerId) throws java.sql.SQLException {
    java.sql.PreparedStatement stmt = conn.prepareStatement(
        "select ID, ITEM, AMOUNT from ORDERS where CUSTOMER_ID = ? order by ID");
    stmt.setInt(1, customerId);
    return stmt.executeQuery();
}
$$;
