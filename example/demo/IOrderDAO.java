package demo;

import demo.dto.*;

/**
 * Orders of the demo database.
 *
 * @daoflex:webservice pool=demo tag="module:orders;owner:demo"
 * @daoflex:beantype name=Customer sql="select ID, NAME from CUSTOMER" pool=demo
 * @daoflex:sequencer name=orderSeq updateTable=ORDERS column=ID
 * @daoflex:actionscript destination=orderService package=demo.flex
 * @daoflex:copy
 */
public interface IOrderDAO {

    /**
     * The orders of a customer.
     *
     * @daoflex:sql sql="select ID, CUSTOMER_ID, ITEM, AMOUNT, CREATED
     *                    from ORDERS
     *                   where CUSTOMER_ID = :customerId -- newest last
     *                   order by ID"
     *     transferType=Order[] updateTable=ORDERS keyColumns=ID autoColumns="ID:$orderSeq"
     */
    Order[] findOrders(int customerId);

    /**
     * @daoflex:sql sql="select count(*) as ORDER_COUNT, sum(AMOUNT) as TOTAL from ORDERS where CUSTOMER_ID = :customerId"
     *     transferType=OrderSummary
     */
    OrderSummary getSummary(int customerId);

    /**
     * @daoflex:sql sql="select NAME from CUSTOMER where ID = :id"
     */
    String getCustomerName(int id);

    /**
     * @daoflex:sql sql="insert into ORDERS (CUSTOMER_ID, ITEM, AMOUNT) values (:customerId, :item, :amount)"
     */
    int addOrder(int customerId, String item, double amount);

    /**
     * @daoflex:sql sql="update ORDERS set AMOUNT = :amount where ID = :id"
     */
    int updateAmount(int id, double amount);

    /**
     * @daoflex:sql sql="delete from ORDERS where ID = :id"
     */
    int deleteOrder(int id);

    /**
     * @daoflex:method body="return amount * 0.2;"
     */
    double vat(double amount);

    /**
     * The amount less a percentage, computed by the stored function DISCOUNT.
     *
     * @daoflex:sql function=DISCOUNT
     */
    double discount(double amount, int percent);

    /**
     * The orders of a customer, as the stored procedure CUSTOMER_ORDERS returns them.
     *
     * @daoflex:sql procedure=CUSTOMER_ORDERS transferType=CustomerOrder[]
     * @daoflex:param name=P1 value=1
     */
    CustomerOrder[] customerOrders(int customerId);
}
