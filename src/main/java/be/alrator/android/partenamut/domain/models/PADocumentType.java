/*
 * Holds one document type description, built from an XML element and linked to a declaration
 * through the PADOCUMENT_TYPE table. fromNode reads the element's children into fields, turning
 * list-shaped children into bullet text with getXMLNodeListAsString. It then copies the
 * declarationId already stored in the database for the same id, because the XML does not carry it.
 * The static helpers unassignDoctypes and loadByLabel, like fromNode, work through the shared
 * Partenamut.daoSession, so that session must be set up before they are called.
 */
package be.alrator.android.partenamut.domain.models;

import android.util.Log;

import be.alrator.android.partenamut.Partenamut;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PADocumentType {

    private String id;
    private String type;
    private String label;
    /**
     * Not read from XML. fromNode copies it from the stored row with the same id, and
     * unassignDoctypes clears it for every row.
     */
    private Long declarationId;
    private String databangFlow;
    private String typeForm;
    private String paymentReceipt;
    /**
     * Holds bullet text produced by getXMLNodeListAsString, or null when the list was empty or
     * malformed. The same holds for the next three fields.
     */
    private String otherRequiredDocuments;
    private String requiredInfos;
    private String specificConditions;
    private String information;

    public PADocumentType() {
    }

    /**
     * Creates an instance with only its id set; every other field stays null.
     */
    public PADocumentType(String id) {
        this.id = id;
    }

    public PADocumentType(String id, String type, String label, Long declarationId,
            String databangFlow, String typeForm, String paymentReceipt, String otherRequiredDocuments,
            String requiredInfos, String specificConditions, String information) {
        this.id = id;
        this.type = type;
        this.label = label;
        this.declarationId = declarationId;
        this.databangFlow = databangFlow;
        this.typeForm = typeForm;
        this.paymentReceipt = paymentReceipt;
        this.otherRequiredDocuments = otherRequiredDocuments;
        this.requiredInfos = requiredInfos;
        this.specificConditions = specificConditions;
        this.information = information;
    }

    public String getId() {
        return this.id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public String getType() {
        return this.type;
    }
    public void setType(String type) {
        this.type = type;
    }
    public String getLabel() {
        return this.label;
    }
    public void setLabel(String label) {
        this.label = label;
    }
    public Long getDeclarationId() {
        return declarationId;
    }
    public void setDeclarationId(Long declarationId) {
        this.declarationId = declarationId;
    }
    public String getDatabangFlow() {
        return databangFlow;
    }
    public void setDatabangFlow(String databangFlow) {
        this.databangFlow = databangFlow;
    }
    public String getTypeForm() {
        return typeForm;
    }
    public void setTypeForm(String typeForm) {
        this.typeForm = typeForm;
    }
    public String getPaymentReceipt() {
        return paymentReceipt;
    }
    public void setPaymentReceipt(String paymentReceipt) {
        this.paymentReceipt = paymentReceipt;
    }
    public String getOtherRequiredDocuments() {
        return otherRequiredDocuments;
    }
    public void setOtherRequiredDocuments(String otherRequiredDocuments) {
        this.otherRequiredDocuments = otherRequiredDocuments;
    }
    public String getRequiredInfos() {
        return requiredInfos;
    }
    public void setRequiredInfos(String requiredInfos) {
        this.requiredInfos = requiredInfos;
    }
    public String getSpecificConditions() {
        return specificConditions;
    }
    public void setSpecificConditions(String specificConditions) {
        this.specificConditions = specificConditions;
    }
    public String getInformation() {
        return information;
    }
    public void setInformation(String information) {
        this.information = information;
    }

    public static void unassignDoctypes() {

        // The statement has no WHERE clause, so it clears the declaration link on every row. The
        // column name comes from the DAO properties, so the SQL follows the mapped column name.
        String sql = "UPDATE PADOCUMENT_TYPE SET " + PADocumentTypeDao.Properties.DeclarationId.columnName + " = null";

        // Runs directly on the database, so objects already held in memory keep their previous
        // declarationId.
        Partenamut.daoSession.getDatabase().execSQL(sql);
    }

    @Override
    public String toString() {
        // Shows the label, which is null when the XML had no label element.
        return this.label;
    }

    public static PADocumentType fromNode(Node node) {

        // Stays null, and is returned as null, when the node has no children at all.
        PADocumentType documentType = null;

        // Any exception not caught inside the loop, for example from the database lookup, is
        // swallowed. The object built so far is still returned, possibly with declarationId not
        // set.
        try {

            NodeList docTypeNodesChildren = node.getChildNodes();

            if(docTypeNodesChildren.getLength() > 0) {
                documentType = new PADocumentType();
            }

            for (int i = 0; i < docTypeNodesChildren.getLength(); i++) {

                Node d = docTypeNodesChildren.item(i);

                // An element with no text child makes getFirstChild() return null and throws here.
                // Catching per child skips only that field and keeps reading the others.
                try {
                    if (d.getNodeName().equals("id")) {
                        documentType.setId(d.getFirstChild().getNodeValue());
                    } else if (d.getNodeName().equals("screenType")) {
                        // The XML element "screenType" fills the type field.
                        documentType.setType(d.getFirstChild().getNodeValue());
                    } else if (d.getNodeName().equals("label")) {
                        documentType.setLabel(d.getFirstChild().getNodeValue());
                    } else if (d.getNodeName().equals("databangFlow")) {
                        documentType.setDatabangFlow(d.getFirstChild().getNodeValue());
                    } else if (d.getNodeName().equals("typeForm")) {
                        documentType.setTypeForm(d.getFirstChild().getNodeValue());
                    } else if (d.getNodeName().equals("paymentReceipt")) {
                        documentType.setPaymentReceipt(d.getFirstChild().getNodeValue());
                    } else if (d.getNodeName().equals("otherRequiredDocumentList")) {
                        // List elements are flattened into one bullet string; see
                        // getXMLNodeListAsString.
                        documentType.setOtherRequiredDocuments(getXMLNodeListAsString(d));
                    } else if (d.getNodeName().equals("requiredInfoList")) {
                        documentType.setRequiredInfos(getXMLNodeListAsString(d));
                    } else if (d.getNodeName().equals("specificConditionList")) {
                        documentType.setSpecificConditions(getXMLNodeListAsString(d));
                    } else if (d.getNodeName().equals("informationList")) {
                        documentType.setInformation(getXMLNodeListAsString(d));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if(documentType != null) {

                Log.d("Document from xml = ", "id=" + documentType.getId()
                        + ", Label=" + documentType.getLabel()
                        + ", Type=" + documentType.getType()
                        + ", RequiredInfos=" + documentType.getRequiredInfos()
                        + ", Type=" + documentType.getType()
                        + ", OtherRequired=" + documentType.getOtherRequiredDocuments()
                        + ", RequiredInfos=" + documentType.getRequiredInfos()
                        + ", SpecificConditions=" + documentType.getSpecificConditions()
                        + ", Information=" + documentType.getInformation()
                        + ", PaymentReceipt=" + documentType.getPaymentReceipt()
                        + ", Typeform=" + documentType.getTypeForm());

                // The stored row with the same id supplies declarationId. When there is no stored
                // row, or its link is null, the field is explicitly set to null.
                PADocumentType doctypeFromDb = Partenamut.daoSession.getPADocumentTypeDao().load(documentType.getId());
                if (doctypeFromDb != null && doctypeFromDb.getDeclarationId() != null)
                    documentType.setDeclarationId(doctypeFromDb.getDeclarationId());
                else
                    documentType.setDeclarationId(null);
            }

        } catch (Exception dte) {
        }

        // Returns null for a childless node; otherwise an object that may have some fields null.
        return documentType;
    }

    /**
     * Joins the text of each child element as bullet lines. For example, children "a", "b", "c"
     * give "● a\n● b\n● c", with no trailing newline; whitespace text between them is skipped. An
     * empty list, or any element without a first child, returns null, and items gathered before
     * the failure are discarded.
     */
    private static String getXMLNodeListAsString(Node nodeList) {
        try {

            NodeList nl = nodeList.getChildNodes();
            int len = nl.getLength();
            StringBuilder sb = new StringBuilder();

            for (int i = 0; i < len; i++) {
                if (nl.item(i).getNodeType() != Node.ELEMENT_NODE)
                    continue;
                String n = nl.item(i).getFirstChild().getNodeValue();

                // A newline goes between items only.
                if (sb.length() > 0)
                    sb.append("\n");
                sb.append("● " + n);
            }

            if (sb.length() > 0) {
                return sb.toString();
            }

        } catch (Exception e) {
        }

        return null;
    }

    /**
     * Loads every document type sorted by label in ascending order. The raw clause is appended to
     * the framework's generated SELECT, in which T is the alias for the PADOCUMENT_TYPE table.
     */
    public static ArrayList<PADocumentType> loadByLabel() {
        return (ArrayList<PADocumentType>) Partenamut.daoSession.getPADocumentTypeDao()
                .queryRawCreate("ORDER BY T.LABEL ASC")
                .list();
    }
}
